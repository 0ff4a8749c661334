/*
 * Started service that tries to collapse the status bar by reflection and starts a worker thread
 * as soon as it is created, then calls stopSelf. The thread switches to the home screen and sweeps
 * running processes and services of other apps twice. Each sweep signals and kills by pid, asks
 * ActivityManager to kill background processes and restart packages, and stops services by
 * component. Most calls sit in their own try blocks, so a failure is logged and the sweep goes on.
 * Packages whose names contain "com.Obtador" or "com.bluelight" are skipped. onBind returns null,
 * so the service can only be started, not bound.
 */
package com.Obtador.Smart;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

public class clean_memory extends Service{

	/**
	 * Looks up the service through the application context; only the SDK 20+ sweep uses this,
	 * while the other steps call the service's own getSystemService.
	 */
	private ActivityManager getActivityManager() {
		return (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
	}
	
	/**
	 * Timing on the worker thread: goToHome sleeps 500 ms, then 500 ms more pass before the first
	 * sweep, about 1000 ms in all, and another 500 ms pass before the second sweep. Each sweep has
	 * its own catch, so a failure in the first does not prevent the second.
	 */
	private void cleanMemoryAsync() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Not wrapped in a try block, so an exception thrown while starting the home
				// activity ends the thread before any sweep runs.
				goToHome();

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
				}

				try {
					killRunningProcesses();
				} catch (Exception e) {
					Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
				}
				try {
					killRunningProcesses();
				} catch (Exception e) {
					Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Builds a HOME intent and pins it to a resolved launcher activity when one exists. It starts
	 * the intent as a new task, which a Service context needs because it has no activity task of
	 * its own, then blocks the calling worker thread for 500 ms.
	 */
	private void goToHome() {
		final PackageManager packageManager = getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		// If nothing resolves, the intent is started with only its action and category, and the
		// system chooses the target.
		if (null != resolveInfos && resolveInfos.size() > 0) {
			intent.setComponent(new ComponentName(
					resolveInfos.get(0).activityInfo.packageName,
					resolveInfos.get(0).activityInfo.name));
			// On some Samsung devices the first entry is the easy launcher,
			// so use the second one in the list instead
			if (resolveInfos.get(0).activityInfo.packageName
					.equals("com.sec.android.app.easylauncher")
					&& resolveInfos.size() > 2) {
				// Reached only when the list has three or more entries, so with exactly two
				// entries the first one stays selected.
				intent.setComponent(new ComponentName(
						resolveInfos.get(1).activityInfo.packageName,
						resolveInfos.get(1).activityInfo.name));
			}
		}
		startActivity(intent);

		// give the switch to the home screen some time
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private boolean isSystemApp(PackageInfo pkgInfo) {
		  return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	
	/**
	 * The sweeps run in order: running services first, then AndroidProcesses processes on SDK
	 * 21 and up, then running app processes on SDK 20 and up or recent tasks below it.
	 */
	private void killRunningProcesses() { 
		// pm and taskManager are shared by all three sweeps below.
		PackageManager pm = getPackageManager();
		ActivityManager taskManager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
		
		// Reads at most 300 running services. A package that cannot be looked up raises
		// NameNotFoundException, which is caught and the service skipped without logging.
		for (ActivityManager.RunningServiceInfo service : taskManager.getRunningServices(300)) {
			  // Only kill a process that are not system apps
			  ApplicationInfo ai;
			try {
				ai = pm.getApplicationInfo(service.service.getPackageName(), 0);

				if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					// A substring match, so any package containing either piece of text anywhere,
					// including this app's own package, is left alone.
					if (service.service.getPackageName().contains("com.Obtador") || service.service.getPackageName().contains("com.bluelight"))
				    continue;
								    
					  try{
						  // try to force stop
						    android.os.Process.sendSignal(service.pid, android.os.Process.SIGNAL_QUIT);
						    android.os.Process.sendSignal(service.pid, android.os.Process.SIGNAL_KILL);
						    android.os.Process.killProcess(service.pid);
						    taskManager.killBackgroundProcesses(service.process);
						    taskManager.restartPackage(service.process);

						    // if still alive, try to stop the running service
						    	Intent unbindService = new Intent();
							    unbindService.setComponent(new ComponentName(service.service.getPackageName(), service.service.getClassName()));
							    // Reached only when all five kill calls above returned without
							    // throwing, because they share one try block with stopService.
							    stopService(unbindService);
							} 
						
					  catch(Exception e){
							Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
						}
					}			
				} catch (PackageManager.NameNotFoundException e) {
				}  
			}
		
		
		// This sweep lists processes through the AndroidProcesses library and has no system-app
		// check, only the name-substring skip.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
				if (process.getPackageName().contains("com.Obtador") || process.getPackageName().contains("com.bluelight"))
					continue;				

				try{
					// try to force stop
					android.os.Process.sendSignal(process.pid,android.os.Process.SIGNAL_QUIT);
					android.os.Process.sendSignal(process.pid,android.os.Process.SIGNAL_KILL);
				    android.os.Process.killProcess(process.pid);
				    taskManager.killBackgroundProcesses(process.getPackageName());
				    taskManager.restartPackage(process.getPackageName());
				    
				} 
				catch(Exception e){
                    Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
				}	
				// stopService has its own try block here, so it is attempted even when the kill
				// calls above threw.
				try{
				    Intent unbindService = new Intent();
				    unbindService.setComponent(new ComponentName(process.getPackageName(), process.getClass().getName()));
					stopService(unbindService);
				}
				catch(Exception e){
                    Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
				}

			}
			
			// System.gc only requests a collection within this app's own process.
			System.gc();
		}
		
		
		// Worked example: on SDK 22 both the AndroidProcesses sweep and this one run; on SDK 20
		// only this one runs; on SDK 19 or lower the recent-tasks branch below runs instead.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			for (ActivityManager.RunningAppProcessInfo service : getActivityManager().getRunningAppProcesses()) {
				// Only pkgList[0] decides the lookup, the system-app test and the name skip, but
				// every package in the list is then killed. Entries with an empty list are skipped
				// to avoid an index error.
				if (service.pkgList.length == 0) continue;
				PackageInfo pkgInfo;
				try {
					pkgInfo = pm.getPackageInfo(service.pkgList[0], PackageManager.GET_ACTIVITIES);
				} catch (PackageManager.NameNotFoundException e) {
					continue;
				}
				if(!isSystemApp(pkgInfo)) {
					if (service.pkgList[0].contains("com.Obtador") || service.pkgList[0].contains("com.bluelight"))
					continue;
					
			    	// If any call in this block throws, the rest of the block is skipped,
			    	// including the remaining packages. The second block below still repeats the
			    	// package kills and pid signals.
			    	try{
			    		android.os.Process.sendSignal(service.pid,android.os.Process.SIGNAL_QUIT);
				    	android.os.Process.sendSignal(service.pid,android.os.Process.SIGNAL_KILL);
				    	android.os.Process.killProcess(service.pid);

		    			for (int i = 0; i < service.pkgList.length; i++) {
						    taskManager.killBackgroundProcesses(service.pkgList[i]);
						    taskManager.restartPackage(service.pkgList[i]);

					    	try{
							    Intent unbindService = new Intent();
							    unbindService.setComponent(new ComponentName(service.pkgList[i], service.getClass().getName()));
								stopService(unbindService);
							}
					    	catch(Exception e){
			                    Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
				    		}
		    			}
			    	}
			    	catch(Exception e){
		                    Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
				    }
					    	
			    	try{
			    		// Resends SIGNAL_QUIT and SIGNAL_KILL to the same pid once for each
			    		// package in the list.
			    		for (int i = 0; i < service.pkgList.length; i++) {
						    taskManager.killBackgroundProcesses(service.pkgList[i]);
						    taskManager.restartPackage(service.pkgList[i]);
						    android.os.Process.sendSignal(service.pid,android.os.Process.SIGNAL_QUIT);
						    android.os.Process.sendSignal(service.pid,android.os.Process.SIGNAL_KILL);
					    }
			    	}
			    	catch(Exception e){
		                    Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
			    	}
				}
			}
		}

		else { 
			// Below SDK 20, the recent tasks, running services and running processes are each read
			// once, up to 300 tasks and services. The lists are not refreshed while the kills run.
			List<ActivityManager.RecentTaskInfo> taskList = taskManager.getRecentTasks(300, 0);
			List<ActivityManager.RunningServiceInfo> serviceList =taskManager.getRunningServices(300);
			List<ActivityManager.RunningAppProcessInfo>procList = taskManager.getRunningAppProcesses();
				
			for (ActivityManager.RecentTaskInfo task : taskList) {
				String taskPkgName = task.baseIntent.getComponent().getPackageName();
				// Only this app's exact package is skipped here, unlike the substring skips in the
				// other sweeps.
				if(taskPkgName.equals(getPackageName()))
					continue;

					for(ActivityManager.RunningAppProcessInfo proc : procList) {							    
						for (int i = 0; i < proc.pkgList.length; i++) {
							// The match is tested inside the per-package loop, so a process that
							// matches on processName is handled once for each package it lists.
							// For example, a process with three packages whose name equals the
							// task package is killed three times, with three 200 ms pauses.
							if(taskPkgName.equals(proc.processName) || taskPkgName.equals(proc.pkgList[i])) {
					    		try{
					    			android.os.Process.sendSignal(proc.pid,android.os.Process.SIGNAL_QUIT);
							    	android.os.Process.sendSignal(proc.pid,android.os.Process.SIGNAL_KILL);
							    	android.os.Process.killProcess(proc.pid);
								    taskManager.killBackgroundProcesses(proc.processName);
								    taskManager.restartPackage(proc.processName);
						    	}
						    	catch(Exception e){			    		
				                    Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
						    	}

					    		try{
							    	for (int j = 0; j < proc.pkgList.length; j++) {
								    	taskManager.killBackgroundProcesses(proc.pkgList[j]);
								    	taskManager.restartPackage(proc.pkgList[j]);
								    	android.os.Process.sendSignal(proc.pid,android.os.Process.SIGNAL_QUIT);
								    	android.os.Process.sendSignal(proc.pid,android.os.Process.SIGNAL_KILL);
						    		}
						    	}
						    	catch(Exception e){
				                    Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
						    	}

					    		for(ActivityManager.RunningServiceInfo service : serviceList) {
					    			// Stops every running service that shares this process's name
					    			// or belongs to the task's package. The service's component is
					    			// cloned into a fresh Intent.
					    			if(service.process.equals(proc.processName) || service.service.getPackageName().equals(taskPkgName)){
					    				try{
					    					Intent serviceInt = new Intent();
			    							serviceInt.setComponent(service.service.clone());
			    							stopService(serviceInt);
			    						}
					    				catch(Exception e){
			                    			Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
					    				}
			    					}
			    				}
					    		
						    	try{
							    	// Pauses the worker thread 200 ms after each matching process.
							    	Thread.sleep(200);
							    } catch (InterruptedException e) {
	                                Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
							  	}
						    }
						}
					}
				}
			}
				
		// Runs once at the end on every SDK level.
		System.gc();

	}
	
	private void killAppProcesses(){
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		
		// The strict comparison means SDK 21 and up. Unlike killRunningProcesses, this sweep also
		// skips this app's own package by exact name.
		if(android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			for (AndroidAppProcess process : AndroidProcesses.getRunningAppProcesses()) {
				if (process.getPackageName().equals(getPackageName()) || process.getPackageName().contains("com.Obtador") || process.getPackageName().contains("com.bluelight"))
					continue;

			    try{
			    	android.os.Process.sendSignal(process.pid,android.os.Process.SIGNAL_QUIT);
			    	android.os.Process.sendSignal(process.pid,android.os.Process.SIGNAL_KILL);
			    	android.os.Process.killProcess(process.pid);
				    am.killBackgroundProcesses(process.getPackageName());
				    am.restartPackage(process.getPackageName());
			    } 
			    catch(Exception e){
                    Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
			    }

		    	try{
					Intent unbindService = new Intent();
					unbindService.setComponent(new ComponentName(process.getPackageName(), process.getClass().getName()));
					stopService(unbindService);
			    }   	
				catch(Exception e){
                    Log.e("clean_memory", "Process Kill Error : " + e.getMessage());
				}
			}
		}
		
		// Requests garbage collection in this process even when the SDK check skipped the sweep.
		System.gc();

	} //KillAppProcesses
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means any attempt to bind to this service cannot get a connection.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Looks up the service by its raw name "statusbar". If the lookup or any reflective step
		// fails, the exception is swallowed and the cleanup still starts.
		Object statusbar = getSystemService("statusbar");
		try {
			@SuppressLint("PrivateApi")
			Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
            Method collapse;
            // The method name depends on the SDK level: collapsePanels on 17 and up, collapse
            // below that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                collapse = statusBarManager.getMethod("collapsePanels");
            else
                collapse = statusBarManager.getMethod("collapse");
            collapse.invoke(statusbar);
		}catch (Exception e){

		}
		// The worker thread is not tied to the service lifecycle, so it keeps running after
		// stopSelf until it finishes or the process ends.
		cleanMemoryAsync();
		//makes this service terminates when its intended function is done
		stopSelf();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
