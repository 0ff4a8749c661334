/*
 * Activity that only shows the end_process layout and has no other behaviour.
 */
package com.Obtador.Smart;

import android.app.Activity;
import android.os.Bundle;

public class end_pro extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.end_process);
	}
}
