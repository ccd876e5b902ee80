package com.dalvefen.hud.resources;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Provides general platform specific utility methods that can be used in
 * applications across all Dalvefen platforms. <br>
 */

public final class Utils {
    public static enum DisplayType {
        TRANSPARENT,
        OCCLUDED,
        UNKNOWN
    }

    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Defines the location of the proper sysfs file.
     */
    private static final String BOARD_REV_PATH_BLADE = "/sys/devices/platform/blade_eeprom.0/board01_rev";

    private static final String BOARD_REV_PATH_BLADE_REV_2020 = "/sys/devices/platform/blade_eeprom.0/board09_rev";

    /**
     * Defines the identifier for the Dalvefen M-series models.
     */
    private static final String BUILD_MODEL_M300 = "M300";
    private static final String BUILD_MODEL_M400 = "Dalvefen M400";
    private static final String BUILD_MODEL_M4000 = "Dalvefen M4000";

    /**
     * Device model identifiers.
     */
    public static final int DEVICE_MODEL_UNKOWN = -1;
    /**
     * These values are returned by getModelNumber(); getDisplayType() and the touchpad methods
     * switch on them.
     */
    public static final int DEVICE_MODEL_M300 = 446;
    public static final int DEVICE_MODEL_BLADE = 447;
    public static final int DEVICE_MODEL_M400 = 472;
    public static final int DEVICE_MODEL_M4000 = 490;
    public static final int DEVICE_MODEL_BLADE_REV_2020 = 494;

    /**
     * Touchpad enums.
     */
    @Deprecated
    public static final int TOUCHPAD_ENABLE = 1;
    public static final int TOUCHPAD_DISABLE = 0;
    public static final int TOUCHPAD_ENABLE_FOR_GESTURES = 1;
    public static final int TOUCHPAD_ENABLE_FOR_MOUSE = 2;
    /**
     * Also returned by getCurrentTouchPadState() when touchpad control is unsupported.
     */
    public static final int TOUCHPAD_DEFAULT = -1;



    /**
     * Returns the {@link DisplayType} for the current device
     **/
    public static DisplayType getDisplayType() {
        // Unlisted models, including DEVICE_MODEL_UNKOWN, yield UNKNOWN.
        DisplayType displayType = DisplayType.UNKNOWN;
        int currentModel = getModelNumber();

        switch (currentModel) {
            case DEVICE_MODEL_BLADE:
            case DEVICE_MODEL_M4000:
            case DEVICE_MODEL_BLADE_REV_2020:
                displayType = DisplayType.TRANSPARENT;
                break;
            case DEVICE_MODEL_M300:
            case DEVICE_MODEL_M400:
                displayType = DisplayType.OCCLUDED;
                break;
            default:
                break;
        }
        return displayType;
    }

    /**
     * Returns the int representation of the device Model.
     */
    public static int getModelNumber() {

        // The sysfs checks come before Build.MODEL, and board01_rev before board09_rev, so a
        // device with a valid revision in both reports DEVICE_MODEL_BLADE. Every call rereads the
        // files.
        if (checkBoardRevSysfs(BOARD_REV_PATH_BLADE)) {
            return DEVICE_MODEL_BLADE;
        } else if (checkBoardRevSysfs(BOARD_REV_PATH_BLADE_REV_2020)) {
            return DEVICE_MODEL_BLADE_REV_2020;
        }else {
            // Exact, case-sensitive match on the full model string.
            switch (Build.MODEL) {
                case BUILD_MODEL_M400:
                    return DEVICE_MODEL_M400;
                case BUILD_MODEL_M4000:
                    return DEVICE_MODEL_M4000;
                case BUILD_MODEL_M300:
                    return DEVICE_MODEL_M300;
                default:
                    Log.e(TAG, "No matching clause for current device model name");
                    break;
            }
        }
        return DEVICE_MODEL_UNKOWN;
    }

    /**
     * Returns true if the given sysfs file holds a board revision between 1 and 254,
     * otherwise returns false
     */
    private static boolean checkBoardRevSysfs(String path) {
        String value = getSysfs(path);

        // Null or empty means the file was absent, empty or unreadable.
        if (value != null && !value.isEmpty()) {
            // The first line is parsed as a decimal integer. Example: "3" passes, while "0" and
            // "255" fail the range check.
            int valueAsNumber = Integer.parseInt(value);
            return (0 < valueAsNumber && valueAsNumber < 255);
        } else {
            return false;
        }
    }

    private static String getSysfs(String path) {

        // Stays empty if the file cannot be opened or read; readLine() returns null for an empty
        // file.
        String line = "";
        // Get the sysfs file ready to check
        try (BufferedReader br = new BufferedReader(new FileReader(path), 100)) {
            // Only the first line is read.
            line = br.readLine();
        } catch (IOException e) {
            Log.v(TAG, "Unable to read from " + path);
        }

        return line;
    }

    /**
     * Returns true if touchpad control is supported.
     *
     * @see {@link #setTouchPadState(Context, int)}
     */
    public static boolean canControlTouchPad() {
        switch (getModelNumber()) {
        case DEVICE_MODEL_BLADE:
        case DEVICE_MODEL_BLADE_REV_2020:
            // touchpad control is via com.dalvefen.hud.settings
            return true;
        case DEVICE_MODEL_M400:
        case DEVICE_MODEL_M4000:
            // touchpad control is via com.android.settings
            return true;
        }
        return false;
    }

    /**
     * Sets the touchpad state, if there is a supported device connected.
     *
     * @param context the application context
     * @param state one of {@link #TOUCHPAD_ENABLE_FOR_GESTURES},
     *            {@link #TOUCHPAD_ENABLE_FOR_MOUSE}, {@link #TOUCHPAD_DISABLE}, {@link #TOUCHPAD_DEFAULT}.
     */
    public static boolean setTouchPadState(Context context, int state) {
        // behavior stays null for disable and default, so no behavior extra is sent.
        String mode, behavior = null;
        if (!canControlTouchPad()) {
            return false;
        }
        switch (state) {
        case TOUCHPAD_ENABLE_FOR_GESTURES:
            behavior = "gestures";
            mode = "enabled";
            break;
        case TOUCHPAD_ENABLE_FOR_MOUSE:
            behavior = "mouse";
            mode = "enabled";
            break;
        case TOUCHPAD_DISABLE:
            mode = "disabled";
            break;
        case TOUCHPAD_DEFAULT:
            mode = "default";
            break;
        default:
            return false;
        }
        Intent intent = new Intent("com.dalvefen.sdk.touchpad.ENABLE");
        intent.putExtra("mode", mode);
        if (behavior != null) {
            intent.putExtra("behavior", behavior);
        }
        // The broadcast is limited to the settings package that handles the touchpad on each
        // model, matching canControlTouchPad().
        switch (getModelNumber()) {
        case DEVICE_MODEL_BLADE:
        case DEVICE_MODEL_BLADE_REV_2020:
            intent.setPackage("com.dalvefen.hud.settings");
            break;
        case DEVICE_MODEL_M400:
        case DEVICE_MODEL_M4000:
            intent.setPackage("com.android.settings");
            break;
        default:
            return false;
        }
        context.sendBroadcast(intent);
        return true;
    }

    /**
     * Gets the current touchpad mode
     *
     * @return previously set state, or if touchpad control is not supported,
     *         then -1.
     */
    public static int getCurrentTouchPadState(Context context) {
        if (!canControlTouchPad()) {
            return TOUCHPAD_DEFAULT;
        }
        // Returns the stored value unchecked, or TOUCHPAD_ENABLE (1) when the setting has never
        // been written.
        return Settings.Secure.getInt(context.getContentResolver(), "touchpad_enabled",
                TOUCHPAD_ENABLE);
    }
}
