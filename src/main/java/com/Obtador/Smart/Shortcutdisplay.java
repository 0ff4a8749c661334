/*
 * Acts as a trampoline: it launches the intent rebuilt from its extra and closes, with no layout
 * of its own.
 */
package com.Obtador.Smart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.net.URISyntaxException;

/**
 * Opens a stored shortcut: the "intent" extra holds the intent URI saved in ShortcutDao's bundle.
 */
public class Shortcutdisplay extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(Intent.parseUri(getIntent().getStringExtra("intent"), 0));
        } catch (URISyntaxException e) {
            // A malformed URI only prints its trace; the activity still closes below.
            e.printStackTrace();
        }
        finish();
    }
}
