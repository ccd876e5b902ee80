package com.dalvefen.hud.resources;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * You can use this Activity in your Application that will respond to Light mode (Occlusion) prism setting.
 */
public abstract class DynamicThemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before a subclass inflates its views. Outside a DynamicThemeApplication the
        // manifest theme stays.
        if (useDynamicTheme() && getApplication() instanceof DynamicThemeApplication) {
            DynamicThemeApplication application = (DynamicThemeApplication)getApplication();
            getTheme().applyStyle(application.getCurrentThemeResId(), true);
        }
    }

    /**
     * Override to opt out from dynamic theming feature.
     */
    protected boolean useDynamicTheme(){
        // Returning false also keeps the activity out of recreation on a mode change.
        return true;
    }
}
