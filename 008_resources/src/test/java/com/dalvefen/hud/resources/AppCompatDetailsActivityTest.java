package com.dalvefen.hud.resources;

/**
 * 007's details screen tests, run here on this module's AppCompat DetailsActivity.
 */
public class AppCompatDetailsActivityTest extends DetailsActivityTest {
}
