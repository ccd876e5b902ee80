package com.dalvefen.hud.actionmenu;

/**
 * 002's menu and item tests, run here on this module's own ActionMenuItem.
 */
public class ActionMenuItemTest extends ActionMenuTest {
}
