/*
 * Checks Utils' model tables and touchpad helpers. model() clears the cached model number and sets
 * a build model. The getters then report the model number and the display, navigation button and
 * touchpad types, and the touchpad setters send broadcasts that are read back from the
 * application's recorded intents. Each test starts from the unknown model set in @Before.
 */
package com.dalvefen.hud.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private static void model(String name) {
        // Utils keeps a recognised model number for later calls; each case starts unrecognised.
        ReflectionHelpers.setStaticField(Utils.class, "currentModelNumber", -1);
        ShadowBuild.setModel(name);
    }

    private List<Intent> broadcasts() {
        return shadowOf(context).getBroadcastIntents();
    }

    @Before
    public void unknownModel() {
        model("Pixel");
    }

    @Test
    public void aBlade2IsRecognisedAndItsTouchpadIsSwitchedThroughTheHudSettings() {
        model("Blade 2");
        assertEquals(Utils.DEVICE_MODEL_BLADE_2, Utils.getModelNumber());
        assertEquals(Utils.DisplayType.TRANSPARENT, Utils.getDisplayType());
        assertEquals(Utils.NavigationButtonType.NO_NAV_BUTTONS, Utils.getNavigationButtonType());
        assertEquals(Utils.TouchpadType.TWO_AXIS_TOUCHPAD, Utils.getTouchpadType());

        Bundle parameters = new Bundle();
        // The caller's mode entry is expected to be replaced by the one derived from the state,
        // while other entries such as speed pass through unchanged.
        parameters.putString("mode", "ignored");
        parameters.putInt("speed", 3);
        assertTrue(Utils.setTouchPadState(context, Utils.TOUCHPAD_ENABLE_FOR_GESTURES, parameters));
        Intent sent = broadcasts().get(0);
        assertEquals("com.dalvefen.sdk.touchpad.ENABLE", sent.getAction());
        // This model's broadcast goes to the HUD settings package, not to the system settings.
        assertEquals("com.dalvefen.hud.settings", sent.getPackage());
        assertEquals("enabled", sent.getStringExtra("mode"));
        assertEquals("gestures", sent.getStringExtra("behavior"));
        assertEquals(3, sent.getIntExtra("speed", 0));

        Settings.Secure.putInt(context.getContentResolver(), "touchpad_enabled", Utils.TOUCHPAD_DISABLE);
        // For this model, writing touchpad_enabled does not change the reported state. It stays in
        // gesture mode until touchpad_mode is written.
        assertEquals(Utils.TOUCHPAD_ENABLE_FOR_GESTURES, Utils.getCurrentTouchPadState(context));
        Settings.Secure.putInt(context.getContentResolver(), "touchpad_mode", Utils.TOUCHPAD_ENABLE_FOR_MOUSE);
        assertEquals(Utils.TOUCHPAD_ENABLE_FOR_MOUSE, Utils.getCurrentTouchPadState(context));
    }

    @Test
    public void theModelTablesDecideTypesAndTouchpadControl() {
        model("balor");
        assertEquals(Utils.DEVICE_MODEL_LX1, Utils.getModelNumber());
        assertEquals(Utils.DisplayType.OCCLUDED, Utils.getDisplayType());
        assertEquals(Utils.NavigationButtonType.THREE_NAV_BUTTONS, Utils.getNavigationButtonType());
        assertEquals(Utils.TouchpadType.NO_TOUCHPAD, Utils.getTouchpadType());
        // A model without a touchpad refuses every state change and reports TOUCHPAD_DEFAULT.
        assertFalse(Utils.setTouchPadState(context, Utils.TOUCHPAD_DISABLE));
        assertEquals(Utils.TOUCHPAD_DEFAULT, Utils.getCurrentTouchPadState(context));

        model("Dalvefen Shield");
        // TOUCHPAD_DEFAULT is sent as mode default to the system settings package for this model.
        assertTrue(Utils.setTouchPadState(context, Utils.TOUCHPAD_DEFAULT));
        assertEquals("com.android.settings", broadcasts().get(0).getPackage());
        assertEquals("default", broadcasts().get(0).getStringExtra("mode"));
        // An unknown state value is refused and sends nothing.
        assertFalse(Utils.setTouchPadState(context, 7));

        model("Pixel");
        assertEquals(Utils.DEVICE_MODEL_UNKNOWN, Utils.getModelNumber());
        assertEquals(Utils.TouchpadType.UNKNOWN, Utils.getTouchpadType());
        assertEquals(Utils.NavigationButtonType.UNKNOWN, Utils.getNavigationButtonType());
        assertFalse(Utils.canControlTouchPad());
        // Only the default-mode broadcast was sent in this test.
        assertEquals(1, broadcasts().size());
    }

    @Test
    public void trackTouchIsSentInGestureMode() {
        model("Dalvefen M4000");
        // Turning track touch on sends gesture behavior with track_touch true to the system
        // settings package.
        Utils.setTouchpadTrackTouch(context, true);
        Intent sent = broadcasts().get(0);
        assertEquals("com.android.settings", sent.getPackage());
        assertEquals("gestures", sent.getStringExtra("behavior"));
        assertTrue(sent.getBooleanExtra("track_touch", false));
    }

    @Test
    public void theInputDeviceIsToldByItsName() {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // An event with no device and a null event are both reported as not a touchpad.
        assertFalse(Utils.isInputDeviceTouchpad(event));
        assertFalse(Utils.isInputDeviceTouchpad(null));

        // Utils tells the device apart by its name. This name is expected to count as the touchpad
        // and not as buttons.
        InputDevice touchpad = org.robolectric.shadows.ShadowInputDevice.makeInputDeviceNamed("dalvefen_touch");
        shadowOf(event).setDevice(touchpad);
        assertTrue(Utils.isInputDeviceTouchpad(event));
        assertFalse(Utils.isInputDeviceButtons(event));
    }
}
