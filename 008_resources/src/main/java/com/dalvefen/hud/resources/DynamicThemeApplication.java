package com.dalvefen.hud.resources;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This Application class will observe the prism settings and report Light mode switch to any registered DynamicThemeActivity.
 *
 * You can override Light and Normal mode theme styles by overriding 'getNormalThemeResId' and 'getLightThemeResId'
 *
 * DynamicThemeApplication also provides 'isLightMode' helper function to decide UI elements accordingly
 */
public abstract class DynamicThemeApplication extends Application {

    private Handler handler;
    private Set<Activity> allActivities = new HashSet<>();
    private Set<Activity> startedActivities = new HashSet<>();
    private Set<Activity> pendingActivities = new HashSet<>();
    private int themeResId;
    private boolean lightMode;

    @Override
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public void onCreate() {
        super.onCreate();

        handler = new Handler(Looper.getMainLooper());
        // themeResId starts at 0, so this first call always applies the normal theme.
        changeTheme(getNormalThemeResId());

        registerActivityLifecycleCallbacks(new ActivityTracker());

        // Start receiver to get changes in light mode
        IntentFilter uiModeIntentFilter = new IntentFilter("com.dalvefen.intent.action.UI_DISPLAY_MODE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // registerReceiver returns the current sticky broadcast if there is one, so the
            // startup theme follows the mode already set. With none it returns null and the normal
            // theme stays. The flags overload exists only from API 26.
            handleUIModeChange(registerReceiver(uiModeReceiver, uiModeIntentFilter, RECEIVER_NOT_EXPORTED));
        } else {
            handleUIModeChange(registerReceiver(uiModeReceiver, uiModeIntentFilter));
        }
    }

    final BroadcastReceiver uiModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleUIModeChange(intent);
        }
    };

    private void handleUIModeChange(Intent displayModeIntent) {
        // A null intent leaves both the theme and lightMode unchanged.
        if (displayModeIntent == null) {
            return;
        }

        lightMode = isLightMode(displayModeIntent);
        changeTheme(lightMode ? getLightThemeResId() : getNormalThemeResId());
    }

    /**
     * This method will the check light mode enabled in the Intent or not.
     *
     * @param displayModeIntent display mode intent that will be received after you register for any
     *                          com.dalvefen.intent.action.UI_DISPLAY_MODE events
     *
     * @return true if light mode is enabled
     */
    public static boolean isLightMode(Intent displayModeIntent) {
        // displayModeIntent must not be null. A missing extra, or one whose text is not exactly
        // "LIGHT_MODE", counts as normal mode.
        Parcelable displayModeExtra = displayModeIntent.getParcelableExtra("com.dalvefen.intent.extra.UI_DISPLAY_MODE");
        if (displayModeExtra != null && "LIGHT_MODE".equals(displayModeExtra.toString())) {
            return true;
        }

        return false;
    }

    /**
     * Override to customize the theme for normal mode
     */
    protected int getNormalThemeResId() {
        return R.style.HudTheme;
    }

    /**
     * Override to customize the theme for light mode
     */
    protected int getLightThemeResId() {
        return R.style.HudTheme_Light;
    }

    private void changeTheme(int expectedResId) {
        // Repeated broadcasts of the same mode do nothing, so activities are not recreated again.
        if (themeResId == expectedResId) {
            return;
        }

        themeResId = expectedResId;
        // The application's own theme changes too, with force set so the new style overrides
        // existing attributes.
        getTheme().applyStyle(themeResId, true);

        List<Activity> activitiesToRecreate = new ArrayList<>(allActivities);

        for (Activity activity : activitiesToRecreate) {
            // Started activities are recreated now. Stopped ones wait in pendingActivities until
            // onActivityStarted.
            if (startedActivities.contains(activity)) {
                recreate(activity);
            } else {
                pendingActivities.add(activity);
            }
        }
    }

    int getCurrentThemeResId() {
        return themeResId;
    }

    private void recreate(final Activity activity) {
        // Posted to the main looper so recreation runs on the UI thread after the current callback
        // returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.recreate();
            }
        });
    }

    /**
     * Query current Light mode state.
     *
     * @return true in case light mode is enabled
     */
    public boolean isLightMode() {
        return lightMode;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only activities that opt in are tracked for recreation, while startedActivities
            // holds every started activity.
            if (activity instanceof DynamicThemeActivity && ((DynamicThemeActivity) activity).useDynamicTheme()) {
                allActivities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities.add(activity);
            if (pendingActivities.contains(activity)) {
                pendingActivities.remove(activity);
                recreate(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities.remove(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) {
            allActivities.remove(activity);
            // Removing it from pending too keeps a destroyed activity from being recreated later.
            pendingActivities.remove(activity);
        }

    }

}
