package com.dalvefen.hud.actionmenu;

/**
 * 004's ActionMenuFragment tests, run here on this module's own classes.
 */
public class Part001ActionMenuFragmentTest extends ActionMenuFragmentTest {
}
