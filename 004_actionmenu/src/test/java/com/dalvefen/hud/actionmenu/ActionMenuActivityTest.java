/*
 * Drives ActionMenuActivity through DemoActivity, whose fields switch parts of the menu on or off
 * so each test can set up a case before the menu is built. The fields can hide Details, add Extra,
 * pick the default id or refuse prepare. Enter on the decor view opens the popup bar, pressInMenu
 * moves and selects, and the assertions read bar positions, which count visible items after the
 * leading back entry. Other tests cover keys the bar does not keep, a bar with no menu, selection
 * setters and their bounds, invalidation and the always-shown variant.
 */
package com.dalvefen.hud.actionmenu;

import static com.dalvefen.hud.actionmenu.MenuTestSupport.bar;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.popup;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.press;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pump;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pressInMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MenuTestSupport.HudApp.class)
public class ActionMenuActivityTest {

    public static class DemoActivity extends ActionMenuActivity {
        final List<Integer> selected = new ArrayList<>();
        final List<Integer> keysUp = new ArrayList<>();
        MenuItem details;
        MenuItem toggle;
        int defaultId;
        /**
         * Returned by onPrepareActionMenu; false makes invalidateActionMenu dismiss a showing
         * menu.
         */
        boolean prepare = true;
        /**
         * extraItem and detailsHidden are read only in onCreateActionMenu, so they must be set
         * before the menu is built or rebuilt.
         */
        boolean extraItem;
        boolean detailsHidden;

        @Override
        protected boolean onCreateActionMenu(Menu menu) {
            super.onCreateActionMenu(menu);
            details = menu.add(Menu.NONE, 1, 0, "Details").setVisible(!detailsHidden);
            toggle = menu.add(Menu.NONE, 2, 1, "Wifi").setCheckable(true);
            if (extraItem) {
                menu.add(Menu.NONE, 3, 2, "Extra");
            }
            return true;
        }

        @Override
        protected boolean onPrepareActionMenu(Menu menu) {
            return prepare;
        }

        @Override
        protected int getDefaultActionId() {
            // Zero unless a test sets it; a value of 2 makes the menu open on Wifi.
            return defaultId;
        }

        @Override
        protected boolean onActionItemSelected(MenuItem item) {
            selected.add(item.getItemId());
            return super.onActionItemSelected(item);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            // Records every key that reaches the activity, to show which keys the bar passed on.
            keysUp.add(keyCode);
            return super.onKeyUp(keyCode, event);
        }
    }

    public static class AlwaysShownActivity extends DemoActivity {
        @Override
        protected boolean alwaysShowActionMenu() {
            return true;
        }
    }

    private static DemoActivity openMenu() {
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        return activity;
    }

    @Test
    public void enterOpensTheMenuWhoseItemsActWhenSelected() {
        DemoActivity activity = openMenu();

        assertTrue(popup().isShowing());
        assertEquals(3, bar().getCount());
        // With defaultId left at 0, the selection starts at position 0, the back entry.
        assertEquals(R.id.menu_item_back, bar().getItemIdAtPosition(0));
        assertEquals(0, bar().getSelectedItemPosition());

        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of(1), activity.selected);

        // FORWARD_DEL jumps to the last entry, position 2.
        pressInMenu(KeyEvent.KEYCODE_FORWARD_DEL);
        assertEquals(2, bar().getSelectedItemPosition());
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.toggle.isChecked());

        pressInMenu(KeyEvent.KEYCODE_DEL);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keysTheBarDoesNotKeepGoToTheActivityAndADisabledItemDoesNothing() {
        DemoActivity activity = openMenu();
        // The bar does not keep a letter key, so the key reaches the activity's onKeyUp.
        pressInMenu(KeyEvent.KEYCODE_A);
        assertTrue(activity.keysUp.contains(KeyEvent.KEYCODE_A));

        // A disabled item under the selection must not reach onActionItemSelected when the center
        // key is pressed.
        activity.details.setEnabled(false);
        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.selected.isEmpty());
    }

    @Test
    public void aBarWithoutAMenuPassesOtherKeysOnWithoutFailing() {
        ActionMenuBar bar = new ActionMenuBar(Robolectric.buildActivity(DemoActivity.class).setup().get());
        // With no menu set, the bar returns false for a key rather than failing.
        bar.setActionMenu(null);
        assertFalse(bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void selectionStartsOnTheDefaultIdAndFollowsTheSetters() {
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class).setup();
        DemoActivity activity = controller.get();
        // Set after setup but before Enter, because the default is read when the menu opens.
        activity.defaultId = 2;
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        assertEquals(2, activity.getCurrentMenuIndex());

        // Indices count visible entries 0 to 2; asking for 3 leaves the selection at 2.
        activity.setCurrentMenuIndex(0, false);
        assertEquals(0, activity.getCurrentMenuIndex());
        activity.setCurrentMenuIndex(2, false);
        assertEquals(2, activity.getCurrentMenuIndex());
        activity.setCurrentMenuIndex(3, false);
        assertEquals(2, activity.getCurrentMenuIndex());

        // With Details hidden, Wifi is visible index 1 and index 2 among all entries, back being
        // the first.
        activity.details.setVisible(false);
        assertEquals(1, activity.getMenuItemIndex(activity.toggle, true));
        assertEquals(2, activity.getMenuItemIndex(activity.toggle, false));
        // Selecting by item uses its visible position, 1.
        activity.setCurrentMenuItem(activity.toggle, false);
        assertEquals(1, activity.getCurrentMenuIndex());

        // Recreation is expected to reopen the menu on position 1.
        controller.recreate();
        pump();
        assertTrue(popup().isShowing());
        assertEquals(1, bar().getSelectedItemPosition());
    }

    @Test
    public void aHiddenItemCountsNeitherInTheDefaultPositionNorInTheSetterBound() {
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        // Visible entries become back, Wifi and Extra, so defaultId 2 selects Wifi at position 1.
        activity.detailsHidden = true;
        activity.extraItem = true;
        activity.defaultId = 2;
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        assertEquals(activity.toggle, bar().getSelectedItem());

        // The bound counts visible entries only: three are visible, so 3 is out of range and the
        // selection stays at 1.
        activity.setCurrentMenuIndex(3, false);
        assertEquals(1, activity.getCurrentMenuIndex());
    }

    @Test
    public void invalidateRebuildsAShowingMenuAndDismissesItWhenPrepareSaysNo() {
        DemoActivity activity = openMenu();
        // Set after the menu is open; invalidating rebuilds it through onCreateActionMenu, giving
        // back plus three items.
        activity.extraItem = true;
        activity.invalidateActionMenu();
        assertEquals(4, bar().getCount());

        // With prepare returning false, invalidation dismisses the showing menu.
        activity.prepare = false;
        activity.invalidateActionMenu();
        assertFalse(popup().isShowing());
    }

    @Test
    public void closeActionMenuClosesUnlessTheMenuIsAlwaysShown() {
        DemoActivity activity = openMenu();
        activity.closeActionMenu(false);
        assertFalse(popup().isShowing());

        AlwaysShownActivity always = Robolectric.buildActivity(AlwaysShownActivity.class).setup().get();
        // Pumping lets the always-shown menu appear without a key press.
        pump();
        assertTrue(popup().isShowing());
        always.closeActionMenu(false);
        assertTrue(popup().isShowing());

        // Dismissing the always-shown popup is expected to leave it showing and to finish the
        // activity instead.
        popup().dismiss();
        assertTrue(popup().isShowing());
        assertTrue(always.isFinishing());
    }
}
