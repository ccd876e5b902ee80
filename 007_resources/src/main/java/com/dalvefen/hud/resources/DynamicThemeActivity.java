package com.dalvefen.hud.resources;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity with support for dynamically-selected theme. Derived classes only
 * need to instantiate the activity class to take advantage of that.
 */
public abstract class DynamicThemeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is applied after super.onCreate() but before a subclass calls
        // setContentView(), so inflated views use it; force=true overrides the manifest theme.
        // Without a DynamicThemeApplication the manifest theme stays.
        if (useDynamicTheme()) {
            if (getApplication() instanceof DynamicThemeApplication) {
                DynamicThemeApplication app = (DynamicThemeApplication) getApplication();
                getTheme().applyStyle(app.getCurrentThemeResId(), true);
            }
        }
    }

    /**
     * Override this to disable the dynamic theme switching.
     *
     * @return Whether to use the dynamic theme
     */
    protected boolean useDynamicTheme() {
        return true;
    }
}
