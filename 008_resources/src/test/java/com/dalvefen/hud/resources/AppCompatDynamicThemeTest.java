package com.dalvefen.hud.resources;

/**
 * 007's dynamic theme tests, run here on this module's AppCompat DynamicThemeActivity and its
 * DynamicThemeApplication.
 */
public class AppCompatDynamicThemeTest extends DynamicThemeTest {
}
