/*
 * Checks the device helpers in Utils. Each test sets the build model through ShadowBuild and reads
 * what Utils derives from it: model number, display type, whether the touchpad can be controlled,
 * and the touchpad broadcasts it sends. The broadcasts are read back from the application's
 * recorded intents.
 */
package com.dalvefen.hud.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Every broadcast the application has sent so far in this test, in the order sent.
     */
    private List<Intent> broadcasts() {
        return shadowOf(context).getBroadcastIntents();
    }

    @Test
    public void anM400IsRecognisedAndItsTouchpadIsSwitchedThroughTheSettingsApp() {
        ShadowBuild.setModel("Dalvefen M400");
        assertEquals(Utils.DEVICE_MODEL_M400, Utils.getModelNumber());
        assertEquals(Utils.DisplayType.OCCLUDED, Utils.getDisplayType());
        assertTrue(Utils.canControlTouchPad());

        // Mouse mode goes to the system settings package as mode enabled with behavior mouse.
        assertTrue(Utils.setTouchPadState(context, Utils.TOUCHPAD_ENABLE_FOR_MOUSE));
        Intent sent = broadcasts().get(0);
        assertEquals("com.dalvefen.sdk.touchpad.ENABLE", sent.getAction());
        assertEquals("com.android.settings", sent.getPackage());
        assertEquals("enabled", sent.getStringExtra("mode"));
        assertEquals("mouse", sent.getStringExtra("behavior"));

        // Disabling sends mode disabled with no behavior extra.
        assertTrue(Utils.setTouchPadState(context, Utils.TOUCHPAD_DISABLE));
        assertEquals("disabled", broadcasts().get(1).getStringExtra("mode"));
        assertFalse(broadcasts().get(1).hasExtra("behavior"));
        // An unknown state value returns false and sends nothing, so the count stays at 2.
        assertFalse(Utils.setTouchPadState(context, 7));
        assertEquals(2, broadcasts().size());

        // With no stored setting the state reads as gesture mode. Once touchpad_enabled is
        // written, its value is read back.
        assertEquals(Utils.TOUCHPAD_ENABLE_FOR_GESTURES, Utils.getCurrentTouchPadState(context));
        Settings.Secure.putInt(context.getContentResolver(), "touchpad_enabled", Utils.TOUCHPAD_DISABLE);
        assertEquals(Utils.TOUCHPAD_DISABLE, Utils.getCurrentTouchPadState(context));
    }

    @Test
    public void modelsWithoutTouchpadControlAndUnknownModelsSendNothing() {
        ShadowBuild.setModel("M300");
        assertEquals(Utils.DisplayType.OCCLUDED, Utils.getDisplayType());
        assertFalse(Utils.setTouchPadState(context, Utils.TOUCHPAD_ENABLE_FOR_GESTURES));
        // A model that cannot control the touchpad refuses the change and reports
        // TOUCHPAD_DEFAULT.
        assertEquals(Utils.TOUCHPAD_DEFAULT, Utils.getCurrentTouchPadState(context));

        ShadowBuild.setModel("Dalvefen M4000");
        // This model string maps to the transparent display type, unlike the first test's model.
        assertEquals(Utils.DisplayType.TRANSPARENT, Utils.getDisplayType());

        ShadowBuild.setModel("Pixel");
        assertEquals(Utils.DEVICE_MODEL_UNKOWN, Utils.getModelNumber());
        assertEquals(Utils.DisplayType.UNKNOWN, Utils.getDisplayType());
        assertFalse(Utils.canControlTouchPad());
        // None of the models in this test sent a broadcast.
        assertTrue(broadcasts().isEmpty());
    }
}
