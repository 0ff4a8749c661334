package com.Obtador.Smart;

import static org.junit.Assert.*;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        ObtadorActivity a = Robolectric.buildActivity(ObtadorActivity.class).setup().get();
        Intent i = Shadows.shadowOf(a).getNextStartedService();
        assertEquals(AppStickerposition.class.getName(), i.getComponent().getClassName());
        a.findViewById(R.id.open_side_list).performClick();
        assertEquals(side_config.class.getName(), Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
