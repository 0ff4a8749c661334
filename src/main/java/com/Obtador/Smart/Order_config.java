/*
 * Each control reads its stored value on creation and writes it back through apply on every
 * change, then sets the application flag through startprogram, so leaving the screen needs no save
 * step.
 */
package com.Obtador.Smart;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * Settings for the stickers, kept in order_config: "alpha" (percent), "size" (dp) and
 * "use_main_button". A change is saved at once and marks the application dirty, so side_config
 * starts ObtaDorService when it is left.
 */
public class Order_config extends Activity {
    private SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_config);
        preferences = getSharedPreferences("order_config", Context.MODE_PRIVATE);
        bindSeekBar(R.id.alpha, "alpha", 50);
        // The size default turns 120 pixels into dp: at density 2.0 it is 60, at 1.5 it is 80.
        bindSeekBar(R.id.size, "size", (int) (120 / getResources().getDisplayMetrics().density));
        CheckBox mainButton = (CheckBox) findViewById(R.id.use_main_button);
        // Unset means false, so the main button is off until chosen.
        mainButton.setChecked(preferences.getBoolean("use_main_button", false));
        mainButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                preferences.edit().putBoolean("use_main_button", checked).apply();
                ((startprogram) getApplicationContext()).setDirty(true);
            }
        });
    }

    private void bindSeekBar(int id, final String key, int defaultValue) {
        SeekBar bar = (SeekBar) findViewById(id);
        // The stored value is set before the listener is attached, so opening the screen records
        // no change and leaves the flag as it was.
        bar.setProgress(preferences.getInt(key, defaultValue));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, and a drag writes and marks the flag once per step.
                preferences.edit().putInt(key, progress).apply();
                ((startprogram) getApplicationContext()).setDirty(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
