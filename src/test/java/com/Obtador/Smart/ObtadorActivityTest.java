/*
 * Checks the main screen's wiring. Setup starts the sticker service. The side-list button then
 * opens the side configuration screen. The clean-memory button starts the memory-cleaning service.
 */
package com.Obtador.Smart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ObtadorActivityTest {

    @Test
    public void startsStickersAndOpensSideListAndCleaner() {
        // Points the dialog server preference at a local address before the activity is built, so
        // the list request made during setup never leaves this machine.
        RuntimeEnvironment.getApplication().getSharedPreferences("dialog_server", Context.MODE_PRIVATE).edit()
                .putString("server_url", "http://127.0.0.1:9/dialog3/").commit();
        ObtadorActivity activity = Robolectric.buildActivity(ObtadorActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Setup queues the sticker service as the first started service, so it has to be taken off
        // the queue before the clean-memory click is checked.
        assertEquals(AppStickerposition.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        activity.findViewById(R.id.open_side_list).performClick();
        assertEquals(side_config.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.clean_memory).performClick();
        assertEquals(clean_memory.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }
}
