/*
 * Identifies the device model and derives its hardware traits from that model. getModelNumber
 * first checks two sysfs board revision files and then falls back to Build.MODEL, storing any
 * match in a static field; the display, navigation button and touchpad methods are switch tables
 * over that number. Touchpad changes go out as an Intent aimed at a settings package chosen per
 * model, while the current touchpad state is read back from Settings.Secure. Input origin checks
 * compare an event's device name against fixed name lists.
 */
package com.dalvefen.hud.resources;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;

public final class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Board revision files read by checkBoardRevSysfs. getModelNumber tries them in this order
     * before Build.MODEL, so a device where both hold a valid revision reports DEVICE_MODEL_BLADE.
     */
    private final static String BOARD_REV_PATH_BLADE = "/sys/devices/platform/blade_eeprom.0/board01_rev";
    private final static String BOARD_REV_PATH_BLADE_REV_2020 = "/sys/devices/platform/blade_eeprom.0/board09_rev";

    /**
     * Build.MODEL strings that getModelNumber matches exactly and case-sensitively.
     * BUILD_MODEL_LX1_INTERNAL and BUILD_MODEL_LX1 both map to DEVICE_MODEL_LX1.
     */
    private final static String BUILD_MODEL_M300 = "M300";
    private static final String BUILD_MODEL_M400 = "Dalvefen M400";
    private static final String BUILD_MODEL_M4000 = "Dalvefen M4000";
    private static final String BUILD_MODEL_SHIELD = "Dalvefen Shield";
    private static final String BUILD_MODEL_BLADE_2 = "Blade 2";
    private static final String BUILD_MODEL_LX1_INTERNAL = "balor";
    private static final String BUILD_MODEL_LX1 = "LX1";
    private static final String BUILD_MODEL_LX1000 = "LX1000";
    private static final String BUILD_MODEL_ULTRALITE_PRO = "QAR86";

    /**
     * Extra keys and values for the touchpad Intent. The mode extra is always set, behavior is set
     * only for the two enable verbs, and track_touch is set only by setTouchpadTrackTouch.
     */
    private static final String EXTRA_MODE = "mode";
    private static final String MODE_ENABLED = "enabled";
    private static final String MODE_DISABLED = "disabled";
    private static final String MODE_DEFAULT = "default";
    private static final String EXTRA_BEHAVIOR = "behavior";
    private static final String BEHAVIOR_GESTURES = "gestures";
    private static final String BEHAVIOR_MOUSE = "mouse";
    private static final String EXTRA_TRACK_TOUCH = "track_touch";



    /**
     * @deprecated Use {@link #DEVICE_MODEL_UNKNOWN} instead to identify an unknown device.
     */
    @Deprecated
    public final static int DEVICE_MODEL_UNKOWN = -1;
    /**
     * Model numbers returned by getModelNumber. DEVICE_MODEL_UNKNOWN has the same value, -1, as
     * the deprecated constant above, so code comparing against either one sees the same result.
     */
    public final static int DEVICE_MODEL_UNKNOWN = -1;
    public final static int DEVICE_MODEL_BLADE = 447;
    public final static int DEVICE_MODEL_BLADE_REV_2020 = 494;
    public final static int DEVICE_MODEL_BLADE_2 = 514;
    public final static int DEVICE_MODEL_M300 = 446;
    public final static int DEVICE_MODEL_M400 = 472;
    public final static int DEVICE_MODEL_M4000 = 490;
    public final static int DEVICE_MODEL_SHIELD = 492;
    public final static int DEVICE_MODEL_LX1 = 516;
    public final static int DEVICE_MODEL_LX1000 = 574;
    public final static int DEVICE_MODEL_ULTRALITE_PRO = 557;

    /**
     * DEVICE_MODEL_UNKNOWN means not yet looked up. An unmatched model also stays at it, so each
     * call repeats the sysfs reads and logs the model name again.
     */
    private static int currentModelNumber = DEVICE_MODEL_UNKNOWN;

    public enum DisplayType {
        TRANSPARENT,
        OCCLUDED,
        UNKNOWN
    }

    /**
     * Any model not listed, including DEVICE_MODEL_UNKNOWN, falls to default and leaves UNKNOWN.
     * For example, DEVICE_MODEL_LX1000 gives TRANSPARENT while DEVICE_MODEL_LX1 gives OCCLUDED.
     */
    public static DisplayType getDisplayType() {
        DisplayType result = DisplayType.UNKNOWN;
        switch(getModelNumber()) {
            case DEVICE_MODEL_BLADE:
            case DEVICE_MODEL_SHIELD:
            case DEVICE_MODEL_BLADE_REV_2020:
            case DEVICE_MODEL_BLADE_2:
            case DEVICE_MODEL_M4000:
            case DEVICE_MODEL_ULTRALITE_PRO:
            case DEVICE_MODEL_LX1000:
                result = DisplayType.TRANSPARENT;
                break;
            case DEVICE_MODEL_M300:
            case DEVICE_MODEL_M400:
            case DEVICE_MODEL_LX1:
                result = DisplayType.OCCLUDED;
                break;
            default:
                break;
        }
        return result;
    }

    public enum NavigationButtonType {
        NO_NAV_BUTTONS,
        THREE_NAV_BUTTONS,
        UNKNOWN
    }

    /**
     * This table is independent of getDisplayType. M4000 and LX1000 report TRANSPARENT there but
     * THREE_NAV_BUTTONS here.
     */
    public static NavigationButtonType getNavigationButtonType() {
        NavigationButtonType result = NavigationButtonType.UNKNOWN;
        switch(getModelNumber()) {
            case DEVICE_MODEL_BLADE:
            case DEVICE_MODEL_SHIELD:
            case DEVICE_MODEL_BLADE_REV_2020:
            case DEVICE_MODEL_BLADE_2:
            case DEVICE_MODEL_ULTRALITE_PRO:
                result = NavigationButtonType.NO_NAV_BUTTONS;
                break;
            case DEVICE_MODEL_M300:
            case DEVICE_MODEL_M400:
            case DEVICE_MODEL_M4000:
            case DEVICE_MODEL_LX1:
            case DEVICE_MODEL_LX1000:
                result = NavigationButtonType.THREE_NAV_BUTTONS;
                break;
            default:
                break;
        }
        return result;
    }

    public static int getModelNumber() {
        // Once a model has been matched, later calls return it without reading sysfs or
        // Build.MODEL again.
        if (currentModelNumber != DEVICE_MODEL_UNKNOWN) {
            return currentModelNumber;
        }

        if (checkBoardRevSysfs(BOARD_REV_PATH_BLADE)) {
            currentModelNumber = DEVICE_MODEL_BLADE;
        } else if (checkBoardRevSysfs(BOARD_REV_PATH_BLADE_REV_2020)) {
            currentModelNumber = DEVICE_MODEL_BLADE_REV_2020;
        } else {
            // Reached only when neither sysfs file holds a revision strictly between 0 and 255.
            // The String switch compares with equals, so the model name must match a constant
            // character for character.
            switch (Build.MODEL) {
                case BUILD_MODEL_M300:
                    currentModelNumber = DEVICE_MODEL_M300;
                    break;
                case BUILD_MODEL_M400:
                    currentModelNumber = DEVICE_MODEL_M400;
                    break;
                case BUILD_MODEL_M4000:
                    currentModelNumber = DEVICE_MODEL_M4000;
                    break;
                case BUILD_MODEL_SHIELD:
                    currentModelNumber = DEVICE_MODEL_SHIELD;
                    break;
                case BUILD_MODEL_BLADE_2:
                    currentModelNumber = DEVICE_MODEL_BLADE_2;
                    break;
                case BUILD_MODEL_LX1_INTERNAL:
                case BUILD_MODEL_LX1:
                    currentModelNumber = DEVICE_MODEL_LX1;
                    break;
                case BUILD_MODEL_LX1000:
                    currentModelNumber = DEVICE_MODEL_LX1000;
                    break;
                case BUILD_MODEL_ULTRALITE_PRO:
                    currentModelNumber = DEVICE_MODEL_ULTRALITE_PRO;
                    break;
                default:
                    // No assignment happens here, so the method returns DEVICE_MODEL_UNKNOWN.
                    Log.e(TAG, "No match for current device model name " + Build.MODEL);
            }
        }

        return currentModelNumber;
    }

    /**
     * A missing or unreadable file gives "" and an empty file gives null, and both return false
     * before parsing. Only values 1 through 254 count as a board: "3" gives true, while "0" and
     * "255" give false.
     */
    private static boolean checkBoardRevSysfs(String fileName) {
        String rev = getSysfs(fileName);
        if (rev == null || rev.isEmpty()) {
            return false;
        }
        final int revNum = Integer.parseInt(rev);
        return 0 < revNum && revNum < 255;
    }

    /**
     * Reads only the first line, using a 100-character buffer. Try-with-resources closes the
     * reader. Any IOException, such as a missing file, is turned into an empty string.
     */
    private static String getSysfs(String filename) {
        try (BufferedReader bufferedReader = new BufferedReader(new FileReader(filename), 100)) {
            return bufferedReader.readLine();
        }
        catch (IOException e) {
            return "";
        }
    }

    /*
        Returns true if the given framework can perform the touchpad state/mode changes.
     */
    public static boolean canControlTouchPad(){
        // Models not listed here, including DEVICE_MODEL_UNKNOWN, keep false. setTouchPadState and
        // getCurrentTouchPadState gate on this result.
        boolean result = false;

        switch(getModelNumber()) {
            case DEVICE_MODEL_BLADE:
            case DEVICE_MODEL_SHIELD:
            case DEVICE_MODEL_BLADE_REV_2020:
            case DEVICE_MODEL_BLADE_2:
            case DEVICE_MODEL_M400:
            case DEVICE_MODEL_M4000:
                result = true;
                break;
            case DEVICE_MODEL_LX1:
            case DEVICE_MODEL_LX1000:
            case DEVICE_MODEL_M300:
            case DEVICE_MODEL_ULTRALITE_PRO:
                result = false;
                break;
            default:
                break;
        }
        return result;
    }

    public enum TouchpadType {
        NO_TOUCHPAD,
        TWO_AXIS_TOUCHPAD,
        UNKNOWN
    }

    /**
     * Having a touchpad and being able to control it are separate tables. M300 and
     * DEVICE_MODEL_SHIELD both report TWO_AXIS_TOUCHPAD, but M300 fails canControlTouchPad.
     */
    public static TouchpadType getTouchpadType() {
        TouchpadType result;
        switch(getModelNumber()) {
            case DEVICE_MODEL_BLADE:
            case DEVICE_MODEL_SHIELD:
            case DEVICE_MODEL_BLADE_REV_2020:
            case DEVICE_MODEL_BLADE_2:
            case DEVICE_MODEL_M300:
            case DEVICE_MODEL_M400:
            case DEVICE_MODEL_M4000:
                result = TouchpadType.TWO_AXIS_TOUCHPAD;
                break;
            case DEVICE_MODEL_LX1:
            case DEVICE_MODEL_ULTRALITE_PRO:
            case DEVICE_MODEL_LX1000:
                result = TouchpadType.NO_TOUCHPAD;
                break;
            default:
                result = TouchpadType.UNKNOWN;
                break;
        }
        return result;
    }

    /**
     * @deprecated Use {@link #TOUCHPAD_ENABLE_FOR_GESTURES} instead.
     */
    @Deprecated
    public final static int TOUCHPAD_ENABLE = 1;
    /**
     * These values are both the verbs accepted by setTouchPadState and the states returned by
     * getCurrentTouchPadState. TOUCHPAD_ENABLE_FOR_GESTURES equals the deprecated TOUCHPAD_ENABLE
     * (1), so callers passing 1 still get gestures.
     */
    public final static int TOUCHPAD_DISABLE = 0;
    public final static int TOUCHPAD_ENABLE_FOR_GESTURES = 1;
    public final static int TOUCHPAD_ENABLE_FOR_MOUSE = 2;
    public final static int TOUCHPAD_DEFAULT = -1;

    /**
     *  This method will be called by other applications to start behavior of the touchpad.
     *  Possible verbs for the touch mode: {@link #TOUCHPAD_DISABLE}, {@link #TOUCHPAD_ENABLE_FOR_GESTURES},
     *                                     {@link #TOUCHPAD_ENABLE_FOR_MOUSE} or {@link #TOUCHPAD_DEFAULT}
     *
     *  @param caller Context used to send touch pad Intent
     *  @param verb requested verb for the touch mode
     *  @return true or false depending on the result
     */
    public static boolean setTouchPadState(Context caller, int verb) {
        return setTouchPadState(caller, verb, null);
    }

    /**
     * This method will be called by other applications to start behavior of the touchpad.
     * Possible verbs for the touch mode: {@link #TOUCHPAD_DISABLE}, {@link #TOUCHPAD_ENABLE_FOR_GESTURES},
     *                                    {@link #TOUCHPAD_ENABLE_FOR_MOUSE} or {@link #TOUCHPAD_DEFAULT}
     *
     * @param caller Context used to send touch pad Intent
     * @param verb requested verb for the touch mode
     * @param verbParameter request parameter for the touch mode
     * @return true or false depending on the result
     */
    public static boolean setTouchPadState(Context caller, int verb, Bundle verbParameter) {
        // Returns false before any Intent is built when the model cannot control the touchpad.
        if (!canControlTouchPad()) {
            return false;
        }

        String mode;
        String behavior = null;
        // Maps the verb to extra values. For example, verb 2 gives mode "enabled" and behavior
        // "mouse", and verb -1 gives mode "default" with no behavior. Any other verb returns false
        // and nothing is sent.
        switch (verb) {
            case TOUCHPAD_DISABLE:
                mode = MODE_DISABLED;
                break;
            case TOUCHPAD_ENABLE_FOR_GESTURES:
                mode = MODE_ENABLED;
                behavior = BEHAVIOR_GESTURES;
                break;
            case TOUCHPAD_ENABLE_FOR_MOUSE:
                mode = MODE_ENABLED;
                behavior = BEHAVIOR_MOUSE;
                break;
            case TOUCHPAD_DEFAULT:
                mode = MODE_DEFAULT;
                break;
            default:
                return false;
        }

        Intent touchPadEnable = new Intent("com.dalvefen.sdk.touchpad.ENABLE");

        // The caller's bundle is copied in first, so the mode and behavior extras added afterwards
        // overwrite any keys of the same name in it.
        if (verbParameter != null) {
            touchPadEnable.putExtras(verbParameter);
        }

        touchPadEnable.putExtra(EXTRA_MODE, mode);
        if (behavior != null) {
            touchPadEnable.putExtra(EXTRA_BEHAVIOR, behavior);
        }

        // Each of the six models accepted by canControlTouchPad has a case here. Blade models
        // target the HUD settings package, and M400, M4000 and Shield target com.android.settings.
        switch(getModelNumber()) {
            case DEVICE_MODEL_BLADE:
            case DEVICE_MODEL_BLADE_REV_2020:
            case DEVICE_MODEL_BLADE_2:
                touchPadEnable.setPackage("com.dalvefen.hud.settings");
                break;
            case DEVICE_MODEL_M400:
            case DEVICE_MODEL_M4000:
            case DEVICE_MODEL_SHIELD:
                touchPadEnable.setPackage("com.android.settings");
                break;
            default:
                return false;
        }

        // True means only that the broadcast was sent, not that a receiver applied the mode.
        caller.sendBroadcast(touchPadEnable);

        return true;
    }

    /**
     * Always requests gestures mode, with track_touch set to the given flag. This method neither
     * checks canControlTouchPad nor has a default case, so for a model without a case the Intent
     * goes out with no target package.
     */
    public static void setTouchpadTrackTouch(Context context, boolean trackTouch) {
        Intent touchPadEnable = new Intent("com.dalvefen.sdk.touchpad.ENABLE");
        touchPadEnable.putExtra(EXTRA_MODE, MODE_ENABLED);
        touchPadEnable.putExtra(EXTRA_BEHAVIOR, BEHAVIOR_GESTURES);
        touchPadEnable.putExtra(EXTRA_TRACK_TOUCH, trackTouch);

        switch (getModelNumber()) {
            case DEVICE_MODEL_BLADE:
            case DEVICE_MODEL_BLADE_REV_2020:
            case DEVICE_MODEL_BLADE_2:
                touchPadEnable.setPackage("com.dalvefen.hud.settings");
                break;
            case DEVICE_MODEL_M400:
            case DEVICE_MODEL_M4000:
            case DEVICE_MODEL_SHIELD:
                touchPadEnable.setPackage("com.android.settings");
                break;
        }

        context.sendBroadcast(touchPadEnable);
    }

    /**
     * Returns current state of touchpad mode.
     * Possible returned values: {@link #TOUCHPAD_ENABLE_FOR_GESTURES},{@link #TOUCHPAD_ENABLE_FOR_MOUSE},
     *                           {@link #TOUCHPAD_DISABLE} or {@link #TOUCHPAD_DEFAULT}
     *
     * @param ctx Context used to access content resolver
     * @return integer value of touchpad mode
     */
    public static int getCurrentTouchPadState(Context ctx) {
        // Models that cannot be controlled report TOUCHPAD_DEFAULT (-1) without reading settings.
        if (!canControlTouchPad()) {
            return TOUCHPAD_DEFAULT;
        }

        switch(getModelNumber()) {
            case DEVICE_MODEL_BLADE_2:
                // Blade 2 reads "touchpad_mode", and every other model reads "touchpad_enabled".
                // Both fall back to TOUCHPAD_ENABLE_FOR_GESTURES (1) when the setting is absent.
                return Settings.Secure.getInt(ctx.getContentResolver(), "touchpad_mode", TOUCHPAD_ENABLE_FOR_GESTURES);
            default:
                return  Settings.Secure.getInt(ctx.getContentResolver(), "touchpad_enabled", TOUCHPAD_ENABLE_FOR_GESTURES);
        }
    }

    /**
     * Compared exactly against InputDevice.getName() by checkInputOrigin.
     */
    private static final String[] INPUT_TOUCH_NAMES = {"cirque_gt5", "dalvefen_mouse2", "dalvefen_touch", "dalvefen_mouse", "dalvefen_abs"};
    private static final String[] INPUT_BUTTON_NAMES = {"gpio-keys", "qpnp_pon", "88pm88x_on", "pmic_resin", "dollar_cove_power_button"};

    /**
     * Returns whether or not the originator of the InputEvent was indeed the Touchpad interface.
     * @param iEvent The InputEvent to check the origin of.
     * @return true if the originator was the touchpad, otherwise false.
     */
    public static boolean isInputDeviceTouchpad(InputEvent iEvent) {
        return checkInputOrigin(iEvent, INPUT_TOUCH_NAMES);
    }

    /**
     * Returns whether or not the originator of the InputEvent was indeed the hardware buttons interface.
     * @param iEvent The InputEvent to check the origin of.
     * @return true if the originator was the button, otherwise false.
     */
    public static boolean isInputDeviceButtons(InputEvent iEvent) {
        return checkInputOrigin(iEvent, INPUT_BUTTON_NAMES);
    }

    /**
     * A null event or null name list returns false. An event with no device keeps devName as "",
     * which matches no listed name. For example, an event from "gpio-keys" makes
     * isInputDeviceButtons true and isInputDeviceTouchpad false.
     */
    private static boolean checkInputOrigin(InputEvent event, String[] deviceNames) {
        boolean isValid = false;
        String devName = "";

        if (event == null || deviceNames == null) {
            return isValid;
        }

        InputDevice dev = event.getDevice();
        if (dev != null) {
            devName = dev.getName();
        }

        if (Arrays.asList(deviceNames).contains(devName)) {
            isValid = true;
        }
        return isValid;
    }

}
