/*
 * Shows the main screen and, on every creation, starts the sticker service and builds the promo
 * dialog manager; the two buttons start side_config as an activity and clean_memory as a service.
 */
package com.Obtador.Smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.Obtador.Smart.dialog.AppDialogManager;

/**
 * The launcher: starts the sticker overlay and the promo dialogs, and opens the side list or the
 * memory cleaner from its two buttons.
 */
public class ObtadorActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        startService(new Intent(this, AppStickerposition.class));
        // Only the constructor's work is wanted here; the instance is not kept.
        new AppDialogManager(this, this, getPackageName());
        findViewById(R.id.open_side_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ObtadorActivity.this, side_config.class));
            }
        });
        findViewById(R.id.clean_memory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clean_memory is started as a service, unlike side_config above.
                startService(new Intent(ObtadorActivity.this, clean_memory.class));
            }
        });
    }
}
