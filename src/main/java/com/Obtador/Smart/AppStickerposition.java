/*
 * Runs as a foreground service that places app icons as draggable overlay windows above other apps
 * and keeps their positions. onStartCommand posts the notification, reads sizing and toggles from
 * the "order_config" preferences, then loadStickers builds one FloatingSticker per app_list row
 * and adds its view to the WindowManager. The shared touchListener moves the touched view within
 * the bounds that updateScreenBounds computes. In main-button mode one icon stands for the whole
 * list, and its position is kept per orientation in preferences. In the other mode every icon's
 * position is written back to app_list when the service is destroyed.
 */
package com.Obtador.Smart;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Many fields hold the sticker being built or dragged (currentView, currentParams, currentId and
 * the rest), so loadStickers, the touch listener and the restore methods pass state through them
 * rather than through arguments.
 */
public class  AppStickerposition extends Service {
	static final int FOREGROUND_NOTIFICATION_ID = 1003;
	/**
	 * The list index of each sticker equals the id set on its view, which is what lets the touch
	 * listener find a sticker from the touched view.
	 */
	private ArrayList<FloatingSticker> stickers;
	ImageView currentView;
	WindowManager.LayoutParams currentParams;
	private int startParamX, startParamY;
	float touchStartX, touchStartY;
	/**
	 * maxX and maxY stay -1 until updateScreenBounds runs, and the touch listener tests for -1 to
	 * know the bounds were never computed.
	 */
	private int maxX = -1;
	private int maxY = -1;
	WindowManager windowManager;
	Drawable currentIcon;
	Intent currentIntent;
	Intent touchedIntent;
	final int initialStatus = Service.START_STICKY_COMPATIBILITY;
	int startId;
	/**
	 * iconAlpha is a percentage from the preferences, divided by 100 when applied, so 50 becomes a
	 * window alpha of 0.5.
	 */
	private int iconAlpha;
	/**
	 * iconSize is in pixels, converted from the dp size stored in the preferences by loadSettings.
	 */
	private int iconSize;
	private int selectedIndex = -1;
	private AppListDbHelper appListDb;
	private PackageManager packageManager;
	private String currentAppName;
	private String currentPackage;
	private String currentActivity;
	long currentId;
	int currentKind;
	private List<ResolveInfo> launcherActivities;
	private long lastStartTime;
	long savedTime = 0;
	CheckBox fixIconBox;
	boolean isStarted = false;
	boolean isStopping = false;
	private Intent launchIntent;
	String selectedLabel = "";
	private int alphaPercent = 50;
	private int sizeDp = 100;
	boolean useSensor = false;
	int sensorValue = 1000;
	private boolean useMainButton = false;
	private boolean autostart = false;
	private boolean fixIcon = false;
	private boolean endApp = false;
	private boolean sideApp = false;
	private boolean homeUse = false;
	private boolean positionChanged = false;
	private boolean settingsChanged = false;
	/**
	 * Static so the static notification methods can reach the service. It is set in onCreate,
	 * which must run before any notification is built.
	 */
	private static Context appContext;
	private static NotificationManager notificationManager;
	/**
	 * Status bar insets in dp. updateScreenBounds picks one by screen density and turns it into
	 * the pixel value minY.
	 */
	private static final int LOW_DENSITY_INSET = 19;
	private static final int MEDIUM_DENSITY_INSET = 25;
	private static final int HIGH_DENSITY_INSET = 38;
	/**
	 * Chooses the preferences file for the main button: "order_config2" in landscape and
	 * "order_config" in portrait.
	 */
	private boolean landscape = false;
	private int minY = -1;
    
	/**
	 * Rebuilds the app_list table from its own rows, keeping only apps that are still installed
	 * and whose stored name still matches a launcher label. Each kept row gets the launcher
	 * activity class found for it.
	 */
	private void loadAppList(){
			AppListDbHelper dbHelper = new AppListDbHelper(this);
		    SQLiteDatabase db = dbHelper.getReadableDatabase();
			ArrayList<AppEntry> appEntries = new ArrayList<AppEntry>();
		    // ランチャーから起動可能なアプリケーション一覧を取得
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			launcherActivities = packageManager.queryIntentActivities(intent, 0);
		    // This query reads only four columns, so it works on an app_list table that lacks the
		    // activity, id and kind columns that loadStickers asks for.
		    Cursor c = db.rawQuery("SELECT rappname, rapp_pkg, rpos_x, rpos_y FROM app_list", null);
			ApplicationInfo appInfo = null;
			String label = null;
			String appName = null;
			String packageName = null;
			String className = null;
			String posX = null;
			String posY = null;
			Intent launchIntent = null;
			boolean ready = false;
		    while (c.moveToNext()) {
		    	appName = c.getString(0);
		    	packageName = c.getString(1);
		    	posX = c.getString(2);
		    	posY = c.getString(3);
				ready = false;
				// ready turns true only when the package is found. The label check below can set
				// it back to false.
				try {
					appInfo = packageManager.getApplicationInfo(packageName, 0);
					ready = true;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (appInfo != null) {
					//Intennt取得
					launchIntent = packageManager.getLaunchIntentForPackage(packageName);
				}
				// A row whose package has no launch intent is dropped from the rebuilt table.
				if (launchIntent == null){
					continue;
				}
				//componentName取得
			    List<ResolveInfo> resolves = packageManager.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
		        // The label of the package's default launch activity is compared with the stored
		        // name to decide which activity the row refers to.
		        if (resolves != null && resolves.size() > 0) {
		        	label = resolves.get(0).loadLabel(packageManager).toString();
		        }
		        // When the default activity's label differs, the name may belong to another
		        // launcher activity of the same package. The loop looks for the one whose label
		        // matches and keeps its class, and the row is dropped if none matches.
		        if (!label.equals(appName)){
					ready = false;
					for (int idx = 0; idx < launcherActivities.size(); idx++) {
						if(launcherActivities.get(idx).activityInfo.packageName.equals(packageName)){
							if(launcherActivities.get(idx).loadLabel(packageManager).toString().equals(appName)){
								className = launcherActivities.get(idx).activityInfo.name;
								ready = true;
								break;
							}else{
								ready = false;
							}
						}
					}
				}else{
		        	className = resolves.get(0).activityInfo.name;
		        }
				// Positions are copied unchanged, and the id and kind are written as 0, so rebuilt
				// rows load later as plain app icons.
				if (ready){
					appEntries.add(new AppEntry(null, appName, packageName, className, posX, posY, 0L, 0));
				}
		    }
		    c.close();
		    dbHelper.close();
			// The whole table is dropped and written again from the kept entries, so any row not
			// kept is lost.
			replaceAppList(appEntries);
			// Removes from the live sticker list any element that compares equal to a rebuilt
			// entry.
			if (stickers != null) stickers.removeAll(appEntries);
		}
		
		/**
		 * Performs the same rebuild as loadAppList, but for the side_list table, writing the
		 * result through replaceSideList.
		 */
		private void loadSideList(){
			SideListDbHelper dbHelper = new SideListDbHelper(this);
		    SQLiteDatabase db = dbHelper.getReadableDatabase();
			ArrayList<AppEntry> appEntries = new ArrayList<AppEntry>();
		    // ランチャーから起動可能なアプリケーション一覧を取得
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			launcherActivities = packageManager.queryIntentActivities(intent, 0);
		    Cursor c = db.rawQuery("SELECT rappname, rapp_pkg, rpos_x, rpos_y FROM side_list", null);
			ApplicationInfo appInfo = null;
			String label = null;
			String appName = null;
			String packageName = null;
			String className = null;
			String posX = null;
			String posY = null;
			Intent launchIntent = null;
			boolean ready = false;
		    while (c.moveToNext()) {
		    	appName = c.getString(0);
		    	packageName = c.getString(1);
		    	posX = c.getString(2);
		    	posY = c.getString(3);
				ready = false;
				try {
					appInfo = packageManager.getApplicationInfo(packageName, 0);
					ready = true;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (appInfo != null) {
					//Intennt取得
					launchIntent = packageManager.getLaunchIntentForPackage(packageName);
				}
				if (launchIntent == null){
					continue;
				}
				//componentName取得
			    List<ResolveInfo> resolves = packageManager.queryIntentActivities(launchIntent, PackageManager.MATCH_DEFAULT_ONLY);
		        if (resolves != null && resolves.size() > 0) {
		        	label = resolves.get(0).loadLabel(packageManager).toString();
		        }
		        if (!label.equals(appName)){
					ready = false;
					for (int idx = 0; idx < launcherActivities.size(); idx++) {
						if(launcherActivities.get(idx).activityInfo.packageName.equals(packageName)){
							if(launcherActivities.get(idx).loadLabel(packageManager).toString().equals(appName)){
								className = launcherActivities.get(idx).activityInfo.name;
								ready = true;
								break;
							}else{
								ready = false;
							}
						}
					}
				}else{
		        	className = resolves.get(0).activityInfo.name;
		        }
				if (ready){
					appEntries.add(new AppEntry(null, appName, packageName, className, posX, posY, 0L, 0));
				}
		    }
		    c.close();
		    dbHelper.close();
			replaceSideList(appEntries);
			if (stickers != null) stickers.removeAll(appEntries);
		}
		
		/**
		 * Puts the service in the foreground. On Android O and later it hands off to the
		 * channel-based builder; earlier versions build a custom-layout notification here.
		 */
		private void startForegroundNotification()
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startChannelNotification();
				return;
			}
			Notification notification;
			String notifyTicker = "", notifyTitle = "", notifyMessage = "";
			PendingIntent pendingintent;
			notifyTicker = getString(R.string.app_name);
			notifyTitle = getString(R.string.app_name);
			notifyMessage = getString(R.string.message8);
			// Tapping the notification opens ObtadorActivity.
			pendingintent = PendingIntent.getActivity(this, 0, new Intent(this,ObtadorActivity.class),PendingIntent.FLAG_UPDATE_CURRENT);
			// From Jelly Bean on, the platform builder is used, and above API 20 the title and
			// text are forced to black in the custom view.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				Notification.Builder builder =
						new Notification.Builder(this).setTicker(notifyTicker).setContentTitle(notifyTitle).
								setContentText(notifyMessage).setAutoCancel(true).setContentIntent(pendingintent)
								.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
										getApplicationInfo().icon)).setSmallIcon(R.mipmap.mind)
								.setPriority(Notification.PRIORITY_MIN);
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notify );
				contentView.setTextViewText(R.id.title, notifyTitle);
				contentView.setTextViewText(R.id.text, notifyMessage);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH){
					contentView.setTextColor(R.id.title, Color.BLACK);
					contentView.setTextColor(R.id.text, Color.BLACK);
				}
				// The button in the custom layout starts the clean_memory service.
				PendingIntent powerIntent = PendingIntent.getService(this, 0 , new Intent(this,clean_memory.class), PendingIntent.FLAG_UPDATE_CURRENT);
				contentView.setOnClickPendingIntent(R.id.button_notify, powerIntent);
				builder.setContent(contentView);
				notification = builder.build();
			}
			else
			{
				// Versions below Jelly Bean use the compat builder with the same content and
				// button.
				androidx.core.app.NotificationCompat.Builder builder =
						new androidx.core.app.NotificationCompat.Builder(this).setTicker(notifyTicker).setContentTitle(notifyTitle).setContentText(notifyMessage).setAutoCancel(true).setContentIntent(pendingintent).setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
								getApplicationInfo().icon)).setSmallIcon(R.mipmap.mind).setPriority(Notification.PRIORITY_MIN);
				RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.custom_notify );
				contentView.setTextViewText(R.id.title, notifyTitle);
				contentView.setTextViewText(R.id.text, notifyMessage);
				PendingIntent powerIntent = PendingIntent.getService(this, 0 , new Intent(this,clean_memory.class), PendingIntent.FLAG_UPDATE_CURRENT);
				contentView.setOnClickPendingIntent(R.id.button_notify, powerIntent);
				builder.setContent(contentView);
				notification = builder.build();
			}
			// This path uses id 1234, while the channel path uses FOREGROUND_NOTIFICATION_ID.
			startForeground(1234, notification);
		}
		/*
		 * channel・パッケージ名でノーティフィケーション作成
		 * */
		private static void startChannelNotification() {
			// Builds the ongoing notification on a minimum-importance channel and calls
			// startForeground through appContext cast to Service. The cast only works because
			// onCreate stores this service there.
			Notification notification;
			try {
				/*すでにあれば消す*/
				if (notificationManager != null)
					notificationManager.cancelAll();
			}catch(Exception e){}

			// The manager is fetched once and cached in the static field for later calls.
			if (null == notificationManager) {
				notificationManager = (NotificationManager)appContext.getSystemService(NOTIFICATION_SERVICE);
			}

			androidx.core.app.NotificationCompat.Builder mBuilder = null;

			// The builder is created only inside this branch. The method is reached only from the
			// O-and-later path of startForegroundNotification.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = null;

				/*チャンネルが無ければ作成する*/
				if (notificationManager != null)
					notificationChannel = notificationManager.getNotificationChannel("my_package_channel_2");

				// The channel is created only when missing. The platform keeps a channel's
				// settings once it exists, so editing these calls does not change an already
				// created channel on a device.
				if (notificationChannel == null) {
					notificationChannel = new NotificationChannel("my_package_channel_2", "Obtador_channel", NotificationManager.IMPORTANCE_MIN);
					notificationChannel.setDescription("my_package_first_channel");
					notificationChannel.enableVibration(false);
					notificationChannel.enableLights(false);
					notificationChannel.enableVibration(false);
					notificationChannel.setShowBadge(false);
					notificationChannel.setSound(null, null);
					notificationChannel.setVibrationPattern(new long[]{0});
					notificationChannel.enableVibration(true);
					notificationManager.createNotificationChannel(notificationChannel);
				}

				mBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "my_package_channel_2");
			}

			String notifyTitle = appContext.getString(R.string.app_name);
			String notifyTicker = appContext.getString(R.string.app_name);
			String notifyMessage = appContext.getString(R.string.message8);

			Intent mIntent = new Intent(appContext, ObtadorActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			/*Power*/
			Intent powerIntent = new Intent(appContext, clean_memory.class);
			PendingIntent powerPendingIntent = PendingIntent.getService(appContext, 0, powerIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			RemoteViews rv = new RemoteViews(appContext.getPackageName(),R.layout.custom_notify);
			rv.setImageViewResource(R.id.image,R.mipmap.mind);
			rv.setTextViewText(R.id.title,notifyTitle);
			rv.setTextViewText(R.id.text,notifyMessage);

			rv.setImageViewResource(R.id.button_notify, R.mipmap.power);
			rv.setOnClickPendingIntent(R.id.button_notify, powerPendingIntent);


			// setOngoing keeps the notification from being swiped away while the service runs. The
			// custom view holds the title, the message and the power button.
			mBuilder.setContentTitle(notifyTicker)
			.setSmallIcon(R.mipmap.mind)//アイコン
					.setAutoCancel(true)        //タッチで消す場合
					.setContentIntent(contentIntent)
					.setTicker(notifyTicker)   //着信時ステータスバーに表示
					.setCustomContentView(rv)
					.addAction(R.mipmap.mind,null,contentIntent)	//ステータスバーからスライドさせた際のアクションボタン

					.setOngoing(true)

			;


			// The notification must be built before startForeground, which needs it when the
			// service enters the foreground.
			notification = mBuilder.build();
			/*FOREGROUND SERVICE開始*/
			((Service)appContext).startForeground(FOREGROUND_NOTIFICATION_ID, notification);
			// After entering the foreground, a second notification with the same id and content is
			// posted on the "my_package_channel_21" channel.
			notifyChannelNotification();
		}

		/*
		 * channel・パッケージ名でノーティフィケーション作成
		 * */
		private static void notifyChannelNotification() {
			// Repeats the channel notification build on a separate channel id and posts it through
			// NotificationManager.notify instead of startForeground.
			Notification notification;
			try {
				/*すでにあれば消す*/
				if (notificationManager != null)
					notificationManager.cancelAll();
			}catch(Exception e){}

			if (null == notificationManager) {
				notificationManager = (NotificationManager)appContext.getSystemService(NOTIFICATION_SERVICE);
			}

			androidx.core.app.NotificationCompat.Builder mBuilder = null;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel notificationChannel = null;

				/*チャンネルが無ければ作成する*/
				if (notificationManager != null)
					notificationChannel = notificationManager.getNotificationChannel("my_package_channel_21");

				if (notificationChannel == null) {
					notificationChannel = new NotificationChannel("my_package_channel_21", "Obtador_channel", NotificationManager.IMPORTANCE_MIN);
					notificationChannel.setDescription("my_package_first_channel");
					notificationChannel.enableVibration(false);
					notificationChannel.enableLights(false);
					notificationChannel.enableVibration(false);
					notificationChannel.setShowBadge(false);
					notificationChannel.setSound(null, null);
					notificationChannel.setVibrationPattern(new long[]{0});
					notificationChannel.enableVibration(true);
					notificationManager.createNotificationChannel(notificationChannel);
				}

				mBuilder = new androidx.core.app.NotificationCompat.Builder(appContext, "my_package_channel_21");
			}
			String notifyTitle = appContext.getString(R.string.app_name);
			String notifyTicker = appContext.getString(R.string.app_name);
			String notifyMessage = appContext.getString(R.string.message8);
			Intent mIntent = new Intent(appContext, ObtadorActivity.class);
			PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			/*Power*/
			Intent powerIntent = new Intent(appContext, clean_memory.class);
			PendingIntent powerPendingIntent = PendingIntent.getService(appContext, 0, powerIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			RemoteViews rv = new RemoteViews(appContext.getPackageName(),R.layout.custom_notify);
			rv.setImageViewResource(R.id.image,R.mipmap.mind);
			rv.setTextViewText(R.id.title,notifyTitle);
			rv.setTextViewText(R.id.text,notifyMessage);
			rv.setImageViewResource(R.id.button_notify, R.mipmap.power);
			rv.setOnClickPendingIntent(R.id.button_notify, powerPendingIntent);
			mBuilder.setContentTitle(notifyTicker)
			.setSmallIcon(R.mipmap.mind)//アイコン
					.setAutoCancel(true)        //タッチで消す場合
					.setContentIntent(contentIntent)
					.setTicker(notifyTicker)   //着信時ステータスバーに表示
					.setCustomContentView(rv)
					.addAction(R.mipmap.mind,null,contentIntent)	//ステータスバーからスライドさせた際のアクションボタン
					.setOngoing(true)
			;
			notification = mBuilder.build();
			// Existing notifications are cleared right before posting, so only this one with the
			// foreground id stays visible.
			notificationManager.cancelAll();
			notificationManager.notify(FOREGROUND_NOTIFICATION_ID, notification);
		}

	
/**
 * Keeps the dragged window inside 0..maxX and 0..maxY. For example, with maxX 960, an x of 1000
 * becomes 960 and an x of -20 becomes 0.
 */
private void clampPositionToMax(){
	if (currentParams.x > maxX){
		currentParams.x = maxX;
	}
	if (currentParams.y > maxY){
		currentParams.y = maxY;
	}
	if (currentParams.x < 0){
		currentParams.x = 0;
	}
	if (currentParams.y < 0){
		currentParams.y = 0;
	}
}
	/**
	 * Clamps like clampPositionToMax, except the top limit is minY, which keeps the icon below the
	 * status bar inset.
	 */
	private void clampPositionToScreen(){
		if (currentParams.x > maxX){
			currentParams.x = maxX;
		}
		if (currentParams.y > maxY){
			currentParams.y = maxY;
		}
		if (currentParams.x < 0){
			currentParams.x = 0;
		}
		// With a 38 dp inset at density 1.5, minY is 57, so a y of 10 is raised to 57.
		if (currentParams.y < minY){
			currentParams.y = minY;
		}
	}
	
	/**
	 * Removes any shown stickers, reads app_list and adds one overlay per usable row, then adds
	 * the fix-icon checkbox overlay. It needs packageManager, windowManager, appListDb and the
	 * loaded settings, so onStartCommand calls it last.
	 */
	private void loadStickers(){
		if (stickers != null){ 
			if (stickers.size() != 0) {
				// In main-button mode only the first sticker's view was ever added to the window.
				// The others are skipped because removing a view that was never added would fail.
				if (useMainButton){
					if (stickers.get(0).imageView != null) {
							windowManager.removeView(stickers.get(0).imageView);
						}
				}else{
					for (int i = 0; i < stickers.size(); i++){
						if (stickers.get(i).imageView != null){
							windowManager.removeView(stickers.get(i).imageView);
						}
					}
				}
				// Clearing the list here keeps indices in step with the view ids that are set
				// again below.
				stickers.clear();
			}
		}
    // ランチャーから起動可能なアプリケーション一覧を取得
	Intent intent = new Intent(Intent.ACTION_MAIN, null);
	intent.addCategory(Intent.CATEGORY_LAUNCHER);
	launcherActivities = packageManager.queryIntentActivities(intent, 0);
	SQLiteDatabase db = appListDb.getReadableDatabase();
    Cursor c = null;
    try{
    // The query asks for seven columns.
    c = db.rawQuery("SELECT rappname, rapp_pkg, rapp_act, rpos_x, rpos_y, rpid, rkind FROM app_list", null);
    } catch (Exception e){
    	// If the query throws, both tables are rebuilt through loadAppList and loadSideList. Their
    	// writers use the seven-column schema, and the query is then run again on a fresh
    	// connection.
    	appListDb.close();
    	loadAppList();
    	loadSideList();
    	SQLiteDatabase dbn = appListDb.getReadableDatabase();
		c = dbn.rawQuery("SELECT rappname, rapp_pkg, rapp_act, rpos_x, rpos_y, rpid, rkind FROM app_list", null);
    }
	stickers = new ArrayList<FloatingSticker>();
	ApplicationInfo ai = null;
	String appName;
	String packageName;
	String activityName;
	long createdTime;
	int kind;
	String positionX;
	String positionY;
	int posX;
	int posY;
	int cnt = 0;
    // Positions are stored as text and parsed as ints, and "0","0" means no position has been
    // saved yet.
    while (c.moveToNext()) {
    	appName = c.getString(0);
    	packageName = c.getString(1);
    	activityName = c.getString(2);
    	positionX = c.getString(3);
    	positionY = c.getString(4);
    	createdTime = c.getLong(5);
    	kind = c.getInt(6);
    	posX = Integer.parseInt(positionX);
    	posY = Integer.parseInt(positionY);
    	currentAppName = appName;
    	currentPackage = packageName;
    	currentActivity = activityName;
    	currentId = createdTime;
    	currentKind = kind;
    	// Rows whose package cannot be looked up are skipped before any view is made, so cnt
    	// counts only the stickers actually created.
    	try {
			ai = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
		} catch (Exception e) {}
		// ai is declared outside the loop and is assigned only when the lookup succeeds.
		if (ai == null){
			continue;
		}
			try {
	    	// Picks the icon. Main-button mode uses the app's own icon once. A row named like the
	    	// widget string gets the widget icon. A nonzero kind is a shortcut whose icon bitmap
	    	// is read by its id. Every other row uses the target app's icon.
	    	if (useMainButton){
		    	if (cnt == 0) {currentIcon = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.mipmap.mind, null);}
	    	}else if (currentAppName.equals(getResources().getString(R.string.widget_name))) {
				currentIcon = androidx.core.content.res.ResourcesCompat.getDrawable(getResources(), R.mipmap.mindw, null);
			} else if  (currentKind != 0){
			// Shortcut rows use their rpid value as the key to look up the icon bytes.
			ShortcutDao shortcutDao = new ShortcutDao(this);
			shortcutDao.open();
			ShortcutRecord shortcutEntry = shortcutDao.queryById(createdTime);
			shortcutDao.close();
			byte[] bytes = shortcutEntry.getIcon();
			Bitmap bmp = BitmapFactory.decodeStream(new
			ByteArrayInputStream(bytes));
			Resources r = getResources();
			currentIcon = new BitmapDrawable(r, bmp);
	    	} else {
				// This call can throw NameNotFoundException, which the catch below turns into a
				// skipped row without a sticker.
				currentIcon = packageManager.getApplicationIcon(currentPackage);
			}
	        // A view is made for every row, but in main-button mode only the first one is added to
	        // the window. Later rows still become stickers that share the first row's layout
	        // params.
	        currentView = new ImageView(this);
	        if (useMainButton){
	        	if (cnt == 0) {
					currentView.setImageDrawable(currentIcon);
					currentView.setOnTouchListener(touchListener);
					int LAYOUT_FLAG;
					// Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on. Older
					// versions use a phone window type.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
					} else {
						LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
					}
					// FLAG_NOT_TOUCH_MODAL lets touches outside the icon reach the apps beneath
					// it.
					currentParams = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT,
							LAYOUT_FLAG,
							WindowManager.LayoutParams.FLAG_FULLSCREEN
									| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
									| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
							PixelFormat.TRANSLUCENT);

					// Gravity TOP|START makes x and y offsets from the top-left corner, which the
					// clamping and dragging assume.
					currentParams.gravity = Gravity.TOP | Gravity.START;
					currentParams.height = iconSize;
					currentParams.width = iconSize;
					currentParams.alpha = iconAlpha / (float) 100;
					// The view is not laid out yet, so its width and height read 0 and the bounds
					// equal the full screen size. For example, a screen 1080 wide gives maxX 1080
					// and a default x of 1020.
					updateScreenBounds();
					// With no saved position, the main button sits 60 px left of maxX at y 330.
					if ((posX == 0) && (posY == 0)) {
						currentParams.x = maxX - 60;
						posX = currentParams.x;
						currentParams.y = 330;
						posY = currentParams.y;
					} else {
						currentParams.x = posX;
						currentParams.y = posY;
					}
					touchStartX = posX;
					touchStartY = posY;
					// Clamping happens after the start point is recorded, so the sticker receives
					// the unclamped saved position.
					clampPositionToScreen();
					// Adding the view to the window makes it visible.
					windowManager.addView(currentView, currentParams);
					currentView.setFocusable(true);
					currentView.setFocusableInTouchMode(true);
				}
	        }else{
	        currentView.setImageDrawable(currentIcon);
	        // The view id is the sticker's list index, which the touch listener uses to find it.
	        currentView.setId(cnt);
			currentView.setOnTouchListener(touchListener);
			int LAYOUT_FLAG;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else {
				LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
			}
			currentParams = new WindowManager.LayoutParams(
	                WindowManager.LayoutParams.WRAP_CONTENT,
	                WindowManager.LayoutParams.WRAP_CONTENT,
	                LAYOUT_FLAG,
						WindowManager.LayoutParams.FLAG_FULLSCREEN
								| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
	                PixelFormat.TRANSLUCENT);
	        
	        		currentParams.gravity = Gravity.TOP | Gravity.START;
					currentParams.height = iconSize;
					currentParams.width = iconSize;                
	        		currentParams.alpha = iconAlpha/(float)100;
	        updateScreenBounds();
	        // With no saved position, icons are stacked down the right edge, 120 px apart. cnt 0
	        // gets y 330, cnt 1 gets y 450 and cnt 2 gets y 570.
	        if ((posX == 0) && (posY == 0)){
	        	currentParams.x = maxX - 60;
	        	posX = currentParams.x;
		        currentParams.y = (cnt + 1) * 120 + 210;
		        posY = currentParams.y;
	        }else{
		        currentParams.x = posX;
		        currentParams.y = posY;	        	
	        }
	        touchStartX = posX;
	        touchStartY = posY;
	        clampPositionToScreen();
			windowManager.addView(currentView, currentParams);
			currentView.setFocusable(true);
			currentView.setFocusableInTouchMode(true);
	        }
				// cnt grows only after the view exists, so it matches the index the sticker takes
				// in the list.
				cnt = cnt + 1;
				FloatingSticker sticker = new FloatingSticker(currentView,currentParams,windowManager,touchStartX, touchStartY,startParamX,startParamY, maxX, maxY,currentAppName,currentPackage,currentActivity,currentIntent,currentId,currentKind);
				stickers.add(sticker);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			
    }
    // Past this point currentParams is reused for the checkbox, so it no longer points at a
    // sticker until a touch selects one again.
    c.close();
    
	    // A repeated start with no stickers loads again, so the checkbox shown before is removed.
	    if (fixIconBox != null){
	    	windowManager.removeView(fixIconBox);
	    }
	    // The checkbox shows the fix_icon setting. Its checked state is read back by saveToggles
	    // when the service is destroyed.
	    fixIconBox = new CheckBox(this);
	    fixIconBox.setText(R.string.fix_icon_str);
	    fixIconBox.setTextSize(17);
		fixIconBox.setTextColor(Color.WHITE);
		fixIconBox.setBackgroundColor(Color.argb(125, 150, 105, 155));
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);

		int LAYOUT_FLAG;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		}
		// The checkbox gets its own overlay params with the same window type and flags as the
		// icons.
		currentParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
		// With no sticker shown there is no view to measure, and the checkbox needs no bounds.
		if (currentView != null) updateScreenBounds();
		// The checkbox is pinned to the left edge.
		currentParams.x = 0;
		// Place and size are in dp, turned into pixels by the density: at 480 dpi (3.0) y is 600,
		// width 810 and height 135; at 240 dpi (1.5) y is 300, width 405 and height 67.
		currentParams.y = (int) (200 * metrics.density);
		currentParams.width = (int) (270 * metrics.density);
		currentParams.height = (int) (45 * metrics.density);
	    // The view is added and then laid out again with the same params.
	    windowManager.addView(fixIconBox, currentParams);
	    windowManager.updateViewLayout(fixIconBox, currentParams);
	    // The initial check state comes from the fix_icon preference loaded by loadToggles.
	    if (fixIcon){
	    	fixIconBox.setChecked(true);
	    }else{
	    	fixIconBox.setChecked(false);
	    }
	    // A click only marks the settings as changed. Nothing is written until onDestroy.
	    fixIconBox.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	settingsChanged = true;
		    }
		   });
		   launchIntent = new Intent();
			launchIntent.setAction(Intent.ACTION_MAIN);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// The component is the ObtadorActivity class of this app, started as a new task.
			launchIntent.setComponent(new ComponentName(this.getApplicationInfo().packageName, this.getPackageName()+".ObtadorActivity"));
		    // Releasing the Back key while the checkbox has focus opens ObtadorActivity. Returning
		    // false lets the key event continue to other handlers.
		    fixIconBox.setOnKeyListener(new View.OnKeyListener(){
			    @Override
			    public boolean onKey(View v, int keyCode, KeyEvent event) {
			    	if (keyCode == KeyEvent.KEYCODE_BACK){
			    		if (event.getAction() == KeyEvent.ACTION_UP){
					    startActivity(launchIntent);
			    		}
			    	}
			        return false;
			    }
			});
	}
	
	/**
	 * Reads sizing and the main-button mode from "order_config" and derives the pixel values the
	 * overlays use.
	 */
	private void loadSettings(){
		SharedPreferences pref = getSharedPreferences("order_config",Context.MODE_PRIVATE);
		DisplayMetrics metrics = new DisplayMetrics();
	    windowManager.getDefaultDisplay().getMetrics(metrics);
		float density  = metrics.density;
		alphaPercent = pref.getInt("alpha", 50);
		// The default size is 120 px expressed in dp. At density 3.0 that is 40 dp, which maps
		// back to 120 px. At 2.625 it is 45 dp, which gives 118 px after truncation.
		sizeDp = pref.getInt("size", (int)(120 / density));
		useSensor = pref.getBoolean("use_sensor",false);
		sensorValue = pref.getInt("sensor_value", 1000);
		useMainButton = pref.getBoolean("use_main_button",false);
		iconAlpha = alphaPercent;
		// The stored size is in dp. At 40 dp and density 3.0 iconSize is 120 px.
		iconSize = (int)(sizeDp * density);
	}
	
	/**
	 * Reads the on/off settings, and only fix_icon is applied by this service. saveToggles writes
	 * all five back unchanged except fix_icon.
	 */
	private void loadToggles(){
		SharedPreferences pref = getSharedPreferences("order_config", Context.MODE_PRIVATE);
		autostart = pref.getBoolean("autostart", false);
		fixIcon = pref.getBoolean("fix_icon",false);
		endApp = pref.getBoolean("end_app",false);
		sideApp = pref.getBoolean("side_app",false);
		homeUse = pref.getBoolean("home_use", false);
	}
	/**
	 * Places the main button at its saved portrait position, taken from "order_config". It needs
	 * the sticker list to be loaded with at least one entry.
	 */
	private void restorePosition(){
		currentView = stickers.get(0).imageView;
	    currentParams = stickers.get(0).layoutParams;
	    SharedPreferences pref = getSharedPreferences("order_config",Context.MODE_PRIVATE);
		// Positions are stored as strings and parsed here, so a stored value that is not a number
		// throws.
		String positionX = pref.getString("mpos_x","0");
		String positionY = pref.getString("mpos_y","0");
		int posX = Integer.parseInt(positionX);
		int posY = Integer.parseInt(positionY);
		updateScreenBounds();
	    // "0","0" means nothing was saved yet and gives the same default as loadStickers: 60 px
	    // left of maxX at y 330.
	    if ((posX == 0) && (posY == 0)){
	    	currentParams.x = maxX - 60;
	    	posX = currentParams.x;
	        currentParams.y = 330;
	        posY = currentParams.y;
	    }else{
	        currentParams.x = posX;
	        currentParams.y = posY;	        	
	    }
	    touchStartX = posX;
	    touchStartY = posY;
	    // The sticker records the position before clamping, and that is the value savePosition
	    // later writes.
	    stickers.get(0).x = currentParams.x;
	    stickers.get(0).y = currentParams.y;
	    // Clamping follows updateScreenBounds, so the bounds match the current orientation.
	    clampPositionToScreen();
		windowManager.updateViewLayout(currentView, currentParams);
	}
	/**
	 * The landscape counterpart of restorePosition, reading from the "order_config2" file.
	 */
	private void restorePositionAlt(){
		currentView = stickers.get(0).imageView;
	    currentParams = stickers.get(0).layoutParams;
	    SharedPreferences pref = getSharedPreferences("order_config2",Context.MODE_PRIVATE);
		String positionX = pref.getString("mpos_x","0");
	    String positionY = pref.getString("mpos_y","0");
	    int posX = Integer.parseInt(positionX);
	    int posY = Integer.parseInt(positionY);
		updateScreenBounds();
	    if ((posX == 0) && (posY == 0)){
	    	currentParams.x = maxX - 60;
	    	posX = currentParams.x;
	        currentParams.y = 330;
	        posY = currentParams.y;
	    }else{
	        currentParams.x = posX;
	        currentParams.y = posY;	        	
	    }
	    touchStartX = posX;
	    touchStartY = posY;
	    stickers.get(0).x = currentParams.x;
	    stickers.get(0).y = currentParams.y;
	    clampPositionToScreen();
		windowManager.updateViewLayout(currentView, currentParams);
	}
	
	/**
	 * Writes every sticker back to app_list. The table is dropped and recreated through the
	 * helper's onCreate, so the file ends up holding exactly the current list.
	 */
	private void saveAppList(){
	   ContentValues values = new ContentValues();
	   SQLiteDatabase db = appListDb.getWritableDatabase();
	   db.execSQL("DROP TABLE IF EXISTS app_list");
	   appListDb.onCreate(db);
	   db = appListDb.getWritableDatabase();
	   // The same ContentValues is reused for each row. That works because all seven keys are put
	   // again before every insert.
	   for (int i = 0; i < stickers.size(); i++){
			values.put("rappname", stickers.get(i).name);
			values.put("rapp_pkg", stickers.get(i).packageName);
			values.put("rapp_act", stickers.get(i).activityName);
			// Positions are truncated to whole pixels and stored as text, so an x of 412.7 is
			// saved as "412".
			values.put("rpos_x", Integer.toString((int) stickers.get(i).x));
			values.put("rpos_y", Integer.toString((int) stickers.get(i).y));
			values.put("rpid", stickers.get(i).createdTime);
			values.put("rkind", stickers.get(i).kind);
			db.insert("app_list",null,values);
	   }
	   appListDb.close();
	}
	
	/**
	 * Replaces app_list with the given entries after dropping and recreating the table.
	 */
	private void replaceAppList(ArrayList<AppEntry> appList){
	   ContentValues values = new ContentValues();
	   AppListDbHelper dbHelper = new AppListDbHelper(this);
	   SQLiteDatabase db = dbHelper.getWritableDatabase();
	   db.execSQL("DROP TABLE IF EXISTS app_list");
	   dbHelper.onCreate(db);
	   db = dbHelper.getWritableDatabase();
	   for (int i = 0; i < appList.size(); i++){
			values.put("rappname", appList.get(i).label);
			values.put("rapp_pkg", appList.get(i).packageName);
			values.put("rapp_act", appList.get(i).activityName);
			values.put("rpos_x", appList.get(i).posX);
			values.put("rpos_y", appList.get(i).posY);
			// Every rebuilt row gets rpid 0 and kind 0, so loadStickers treats it as an app icon
			// and not a shortcut.
			values.put("rpid", 0L);
			values.put("rkind", 0);
			db.insert("app_list",null,values);
	   }
	   dbHelper.close();
	}
	
	/**
	 * Saves the toggles to "order_config", taking fix_icon from the checkbox. It needs fixIconBox
	 * to exist, so it runs only after loadStickers.
	 */
	private void saveToggles(){
		SharedPreferences.Editor editor = getSharedPreferences("order_config",Context.MODE_PRIVATE).edit();
	    editor.putBoolean("autostart", autostart);
	    // The checkbox state replaces the fix_icon value loaded at start.
	    editor.putBoolean("fix_icon",fixIconBox.isChecked());
	    editor.putBoolean("end_app", endApp);
	    editor.putBoolean("side_app", sideApp);
	    editor.putBoolean("home_use", homeUse);
	    editor.apply();
	}
	/**
	 * Stores the main button's portrait position from sticker 0 as text in "order_config".
	 */
	private void savePosition(){
		SharedPreferences.Editor editor = getSharedPreferences("order_config",Context.MODE_PRIVATE).edit();
		editor.putString("mpos_x", Integer.toString((int) stickers.get(0).x));
		editor.putString("mpos_y", Integer.toString((int) stickers.get(0).y));
		editor.apply();
	}
	/**
	 * Stores the landscape position in the separate "order_config2" file, so each orientation
	 * keeps its own spot.
	 */
	private void savePositionAlt(){
		SharedPreferences.Editor editor = getSharedPreferences("order_config2",Context.MODE_PRIVATE).edit();
		editor.putString("mpos_x", Integer.toString((int) stickers.get(0).x));
		editor.putString("mpos_y", Integer.toString((int) stickers.get(0).y));
		editor.apply();
	}
	
	/**
	 * Replaces side_list the way replaceAppList replaces app_list.
	 */
	private void replaceSideList(ArrayList<AppEntry> appList){
	   ContentValues values = new ContentValues();
	   SideListDbHelper dbHelper = new SideListDbHelper(this);
	   SQLiteDatabase db = dbHelper.getWritableDatabase();
	   db.execSQL("DROP TABLE IF EXISTS side_list");
	   dbHelper.onCreate(db);
	   db = dbHelper.getWritableDatabase();
	   for (int i = 0; i < appList.size(); i++){
			values.put("rappname", appList.get(i).label);
			values.put("rapp_pkg", appList.get(i).packageName);
			values.put("rapp_act", appList.get(i).activityName);
			values.put("rpos_x", appList.get(i).posX);
			values.put("rpos_y", appList.get(i).posY);
			values.put("rpid", 0L);
			values.put("rkind", 0);
			db.insert("side_list",null,values);
	   }
	   dbHelper.close();
	}
	
	/**
	 * Stores a new size in dp and sets the "butoon_size_change" flag alongside it.
	 */
	private void saveSize(int size){
		SharedPreferences.Editor editor = getSharedPreferences("order_config",Context.MODE_PRIVATE).edit();
		editor.putInt("size", size);
		editor.putBoolean("butoon_size_change", true);
		editor.apply();
	}
	
	/**
	 * Computes the drag limits from the display and currentView's size, so currentView must be set
	 * first.
	 */
	private void updateScreenBounds() {
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;
		int notificationBarInset = MEDIUM_DENSITY_INSET; // default

		// Only high and low density get their own inset. Every other density keeps the 25 dp
		// default, so at 480 dpi (3.0) minY is 75.
		switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_HIGH:
				notificationBarInset = HIGH_DENSITY_INSET;
				break;
			case DisplayMetrics.DENSITY_LOW:
				notificationBarInset = LOW_DENSITY_INSET;
				break;
		}

		// The right and bottom limits leave room for the icon. A 1080 px wide screen with a 120 px
		// icon gives a maxX of 960.
		maxX = width - currentView.getWidth();
		maxY = height - currentView.getHeight();
		// The inset is scaled by density. At low density (0.75) 19 dp gives 14 px, and at high
		// density (1.5) 38 dp gives 57 px.
		minY = (int) (notificationBarInset * metrics.density);
	}

	/**
	 * Starts the given service only if more than 10 s have passed since the last start. With the
	 * last start at 50000 ms, a call at 58000 is dropped and a call at 61000 goes through.
	 */
	void startServiceThrottled(final Intent intent, final int startId) {
		final long currentTime = SystemClock.elapsedRealtime();
		// lastStartTime is also set in onStartCommand, so calls in the first 10 s after a start
		// are dropped.
		if (lastStartTime + 10000 < currentTime) {
			startService(intent);
			lastStartTime = SystemClock.elapsedRealtime();
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored for the static notification methods, which use it as both a Context and the
		// Service.
		appContext = this;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Exceptions are swallowed, so a change that arrives before onStartCommand has set
		// windowManager and the views is ignored.
		try {
			// Each orientation recomputes the bounds and clamps the current window. In main-button
			// mode the button also moves to the position saved for that orientation.
			switch (newConfig.orientation) {
			case Configuration.ORIENTATION_LANDSCAPE:
				landscape = true;
				updateScreenBounds();
				clampPositionToScreen();
				if (useMainButton)
				restorePositionAlt();
			 break;
			case Configuration.ORIENTATION_PORTRAIT:
				landscape = false;
				updateScreenBounds();
				clampPositionToScreen();
				if (useMainButton)
				restorePosition();
		     break;
		}
		} catch (Exception e){
			
		}
    }

	/**
	 * Saves what changed, removes all overlays and leaves the foreground. The order matters,
	 * because the save methods read the stickers before the list is cleared.
	 */
	@Override
	public void onDestroy() {
		// In main-button mode only the button's position is saved, in the file for the current
		// orientation. In the other mode the whole list is written to app_list.
		if (positionChanged){
			if (useMainButton){
				if (landscape){
					savePositionAlt();
				}else{
					savePosition();
				}
			}else{
				saveAppList();
			}
		}
		if (settingsChanged){
			saveToggles();
		}
		// Only the first view is removed in main-button mode, because the other stickers' views
		// were never added to the window.
		if ((windowManager != null)) {
        	if (useMainButton){
                if (!stickers.isEmpty() && stickers.get(0).imageView != null){
            		windowManager.removeView(stickers.get(0).imageView);
            	}
        	}else{
    	for (int i = 0; i < stickers.size(); i++) {
    		if (stickers.get(i).imageView != null){
    		windowManager.removeView(stickers.get(i).imageView);
    		}
    	}
        	}
    	stickers.clear();
    	if (fixIconBox != null){
    		windowManager.removeView(fixIconBox);
    	}
        }
		// A short toast confirms that something was stored.
		if (positionChanged || settingsChanged){
		Toast.makeText(this, "Data Store", Toast.LENGTH_SHORT).show();
	 }
		// Passing true also removes the foreground notification.
		stopForeground(true);
		super.onDestroy();
	}
	
	/**
	 * Called on every start. The notification is always posted, but the overlays are built only
	 * when no sticker is already showing.
	 */
	@Override
	public int onStartCommand(Intent intent,int flags, int startId) {
    // The service must enter the foreground before the early return below, so every start posts
    // the notification.
    startForegroundNotification();
	this.startId = startId;
	appListDb = new AppListDbHelper(this); 
	try{
	// If stickers exist, the service is already showing them and returns without adding
	// duplicates. On the first start stickers is null, and with an empty list get(0) throws; the
	// catch lets both cases fall through to a full load.
	if (stickers.get(0).imageView.isEnabled()){
		return START_STICKY;
	}
	}catch (Exception e){
		
	}
	// These must be set before loadSettings and loadStickers, which use both.
	packageManager = getPackageManager();
	windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
	lastStartTime = SystemClock.elapsedRealtime();
	loadSettings();
	loadToggles();
	loadStickers();
	// Runs the orientation handler once with the current configuration, so the main button starts
	// at the position saved for that orientation.
	if (useMainButton) onConfigurationChanged(Resources.getSystem().getConfiguration()); 
	return START_STICKY;
}

	/**
	 * Handles dragging for every sticker. Down selects the sticker and records the start points,
	 * Move shifts the window by the raw finger delta, and Up saves the main button's position.
	 */
	private View.OnTouchListener touchListener =  new View.OnTouchListener() {
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	 int index = 0;
	 switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		  // In main-button mode every touch maps to sticker 0. Otherwise the view id is the list
		  // index.
		  if (!useMainButton) index = v.getId();
		  touchedIntent = stickers.get(index).intent;
		  currentView = stickers.get(index).imageView;
		  currentParams = stickers.get(index).layoutParams;
		  selectedIndex = index;
		  selectedLabel = stickers.get(selectedIndex).name;
		  // A -1 here means the bounds were never computed.
		  if (maxX == -1){
			  updateScreenBounds();
		  }
		  // Raw screen coordinates are used so the delta does not depend on where the icon window
		  // sits.
		  touchStartX = event.getRawX();
		  touchStartY = event.getRawY();
		  startParamX = currentParams.x;
		  startParamY = currentParams.y;
		  break;
		case MotionEvent.ACTION_MOVE:
		  positionChanged = true;
		  // The offset is measured from the down point and added to the window's start position.
		  // Starting at x 900 with the finger going from 950 to 800, the new x is 750.
		  int touchX = (int) (event.getRawX() - touchStartX);
		  int touchY = (int) (event.getRawY() - touchStartY);
		  // Setting positionChanged makes onDestroy save the new positions.
		  currentParams.x = startParamX + touchX;
		  currentParams.y = startParamY + touchY;
		  // In main-button mode the params are pinned to sticker 0, so the clamp and the layout
		  // update apply to the button.
		  if (useMainButton){
		      currentView = stickers.get(0).imageView;
		      currentParams = stickers.get(0).layoutParams;
		      selectedIndex = 0;
		  }
		  // The clamped position is copied into the sticker so that saveAppList and savePosition
		  // write the value actually shown.
		  clampPositionToScreen();
		  stickers.get(selectedIndex).x = currentParams.x;
		  stickers.get(selectedIndex).y = currentParams.y;
		  windowManager.updateViewLayout(currentView, currentParams);
		  break;
		// Only the main button saves on release. Positions in the other mode are written when the
		// service is destroyed.
		case MotionEvent.ACTION_UP:
		  if (useMainButton){
			  if (landscape){
				  savePositionAlt();
			  }else{
		          savePosition();
			  }
		  }
		  break;
		  }
	 // Returning true claims the whole gesture, so the Move and Up events keep coming to this
	 // view.
	 return true;
	  }
	};

}
