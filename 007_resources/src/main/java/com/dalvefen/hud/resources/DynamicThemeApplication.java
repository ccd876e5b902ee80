package com.dalvefen.hud.resources;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Application class superclass to handle normal/light switching in a central
 * place. Derived classes only need to instantiate the application superclass to
 * take advantage of that.
 */
public abstract class DynamicThemeApplication extends Application {

    /**
     * Holds only activities that opted into the dynamic theme. startedActivities holds every
     * started activity, tracked or not.
     */
    private Set<Activity> allActivities = new HashSet<>();
    private Set<Activity> startedActivities = new HashSet<>();
    private Set<Activity> pendingActivities = new HashSet<>();
    private Handler handler;
    private int themeResId;
    private boolean lightMode;

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler uses the main looper, so recreate() runs on the UI thread after the current
        // callback returns.
        handler = new Handler(Looper.getMainLooper());

        // themeResId starts at 0, which is never a valid resource id, so this first call always
        // applies the normal theme.
        changeTheme(getNormalThemeResId());

        registerActivityLifecycleCallbacks(new ActivityTracker());

        // registerReceiver() returns the current sticky broadcast, if any, so the mode already in
        // force is applied at startup. A null return means there is none and is ignored.
        handleUIModeChange(registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleUIModeChange(intent);
            }
        }, new IntentFilter("com.dalvefen.intent.action.UI_DISPLAY_MODE")));
    }

    private void handleUIModeChange(Intent displayModeIntent) {
        if (displayModeIntent == null) {
            return;
        }
        lightMode = isLightMode(displayModeIntent);
        changeTheme(lightMode ? getLightThemeResId() : getNormalThemeResId());
    }

    /**
     * Get whether the provided Intent contains UI display mode extra and whether
     * the extra's value corresponds to light mode.
     *
     * @param displayModeIntent Intent to analyze
     * @return Whether light mode is defined by the Intent
     */
    public static boolean isLightMode(Intent displayModeIntent) {
        Parcelable mode = displayModeIntent.getParcelableExtra("com.dalvefen.intent.extra.UI_DISPLAY_MODE");
        // A missing extra, or any value other than LIGHT_MODE, counts as normal mode.
        return mode != null && "LIGHT_MODE".equals(mode.toString());
    }

    /**
     * Get resource identifier of the normal (dark) theme, to be used by activities using
     * dynamic theme. Defaults to R.style.HudTheme. Override this to supply your own theme.
     *
     * @return Resource identifier of the dark theme
     */
    protected int getNormalThemeResId() {
        return R.style.HudTheme;
    }

    /**
     * Get resource identifier of the light theme, to be used by activities using dynamic
     * theme. Defaults to R.style.HudTheme_Light. Override this to supply your own theme.
     *
     * @return Resource identifier of the light theme
     */
    protected int getLightThemeResId() {
        return R.style.HudTheme_Light;
    }

    private void changeTheme(int themeResId) {
        // Repeated broadcasts for the same mode end here, so activities are not recreated
        // needlessly.
        if (this.themeResId == themeResId) {
            return;
        }

        this.themeResId = themeResId;
        getTheme().applyStyle(this.themeResId, true);

        // All tracked activities need to be recreated with the new theme. Started ones get a
        // posted recreation, the others are marked pending until they start. Iterate over a
        // copy of the set.
        List<Activity> activities = new ArrayList<>(allActivities);
        for (final Activity activity : activities) {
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
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.recreate();
            }
        });
    }

    /**
     * Get whether UI is in light or normal mode.
     *
     * @return Whether UI is in light mode
     */
    public boolean isLightMode() {
        return lightMode;
    }

    private class ActivityTracker implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Activities that return false from useDynamicTheme() are never recreated on a theme
            // change.
            if (activity instanceof DynamicThemeActivity
                    && ((DynamicThemeActivity) activity).useDynamicTheme()) {
                allActivities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities.add(activity);
            // Activities that were in the background during a theme change are recreated on their
            // next start rather than while stopped.
            if (pendingActivities.contains(activity)) {
                pendingActivities.remove(activity);
                recreate(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities.remove(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // recreate() destroys the old instance, and the new one is re-added through
            // onActivityCreated.
            allActivities.remove(activity);
            pendingActivities.remove(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
