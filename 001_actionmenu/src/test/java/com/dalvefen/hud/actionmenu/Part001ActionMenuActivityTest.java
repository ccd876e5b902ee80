package com.dalvefen.hud.actionmenu;

/**
 * 004's ActionMenuActivity tests, run here on this module's own classes.
 */
public class Part001ActionMenuActivityTest extends ActionMenuActivityTest {
}
