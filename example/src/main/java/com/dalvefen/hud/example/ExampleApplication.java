package com.dalvefen.hud.example;

import com.dalvefen.hud.resources.DynamicThemeApplication;

/**
 * Follows the glasses' light mode: every DynamicThemeActivity gets HudTheme or HudTheme.Light.
 */
public class ExampleApplication extends DynamicThemeApplication {
}
