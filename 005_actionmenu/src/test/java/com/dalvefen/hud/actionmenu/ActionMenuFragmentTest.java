/*
 * Exercises ActionMenuFragment when the fragment has its own view. ENTER on the window's decor
 * view opens the menu, key presses move and confirm the selection, and the checks read the popup,
 * the bar, the recorded ids and the item's action view. Host builds its fragment from the static
 * Supplier newFragment, so another test can swap in a subclass before host() runs. host() and
 * hostWithOpenMenu() are shared with the voice and helper tests. Pause, recreation and the
 * delegate reached by reflection are covered too.
 */
package com.dalvefen.hud.actionmenu;

import static com.dalvefen.hud.actionmenu.MenuTestSupport.bar;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.popup;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.press;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pressInMenu;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.dalvefen.hud.resources.DynamicThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = MenuTestSupport.HudApp.class)
public class ActionMenuFragmentTest {

    /**
     * Keeps the built items in details and toggle and records selected ids. detailsTitle,
     * toggleEnabled, detailsHidden and defaultId are read only while the menu is built, so tests
     * set them before opening or invalidating it.
     */
    public static class DemoFragment extends ActionMenuFragment {
        final List<Integer> selected = new ArrayList<>();
        MenuItem details;
        MenuItem toggle;
        String detailsTitle = "Details";
        boolean toggleEnabled = true;
        boolean detailsHidden;
        int defaultId;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Gives the fragment a view. The tests open the menu by pressing ENTER on the window,
            // which is expected to reach this fragment.
            return new FrameLayout(getActivity());
        }

        @Override
        protected boolean onCreateActionMenu(Menu menu) {
            super.onCreateActionMenu(menu);
            details = menu.add(Menu.NONE, 1, 0, detailsTitle).setVisible(!detailsHidden);
            toggle = menu.add(Menu.NONE, 2, 1, "Wifi").setCheckable(true).setEnabled(toggleEnabled);
            return true;
        }

        @Override
        protected int getDefaultActionId() {
            return defaultId;
        }

        @Override
        protected boolean onActionItemSelected(MenuItem item) {
            selected.add(item.getItemId());
            return super.onActionItemSelected(item);
        }
    }

    public static class Host extends DynamicThemeActivity {
        /**
         * Static, so a value assigned by one test is used by every later Host until it is assigned
         * again.
         */
        static Supplier<DemoFragment> newFragment = DemoFragment::new;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On recreation the FragmentManager restores the tagged fragment itself, so the
            // fragment is added only on a fresh start.
            if (savedInstanceState == null) {
                getFragmentManager().beginTransaction()
                        .add(android.R.id.content, newFragment.get(), "menu").commitNow();
            }
        }

        DemoFragment fragment() {
            return (DemoFragment) getFragmentManager().findFragmentByTag("menu");
        }
    }

    static ActivityController<Host> host() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        pump();
        return controller;
    }

    static Host hostWithOpenMenu() {
        Host host = host().get();
        // No pump() follows the press, because the tests assert that the popup is showing right
        // away.
        press(host.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        return host;
    }

    @Test
    public void enterOnTheFragmentsViewOpensTheMenuWhoseItemsAct() {
        Host host = hostWithOpenMenu();
        DemoFragment fragment = host.fragment();
        assertTrue(popup().isShowing());
        assertEquals(3, bar().getCount());

        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of(1), fragment.selected);

        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(fragment.toggle.isChecked());
        // The switch inside the item's action view must mirror the item's checked state after the
        // press.
        Switch shown = fragment.toggle.getActionView().findViewById(R.id.default_item_switch);
        assertTrue(shown.isChecked());

        // DEL then centre is expected to finish the host for this menu.
        pressInMenu(KeyEvent.KEYCODE_DEL);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.isFinishing());
    }

    @Test
    public void aBarWithoutAMenuPassesOtherKeysOnWithoutFailing() {
        // The bar is built on its own with a null menu, and an unhandled key must return false
        // rather than throw.
        ActionMenuBar bar = new ActionMenuBar(host().get());
        bar.setActionMenu(null);
        assertFalse(bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    }

    @Test
    public void pausingStopsTheMenuAndRecreationReopensItOnTheSameSelection() {
        ActivityController<Host> controller = host();
        press(controller.get().getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);

        // Pausing alone closes the popup. recreate().resume() must reopen it at position 1, the
        // selection chosen before the pause.
        controller.pause();
        assertFalse(popup().isShowing());
        controller.recreate().resume();
        pump();
        assertTrue(popup().isShowing());
        assertEquals(1, bar().getSelectedItemPosition());
    }

    @Test
    public void selectionAndClosePassThroughToTheDelegate() {
        DemoFragment fragment = hostWithOpenMenu().fragment();
        // Setting the current item by MenuItem reaches the bar: Wifi sits at position 2, behind
        // the base entry and Details.
        fragment.setCurrentMenuItem(fragment.toggle, false);
        assertEquals(2, bar().getSelectedItemPosition());
        fragment.details.setVisible(false);
        // With the second argument true and Details now hidden, Wifi's expected index drops from 2
        // to 1.
        assertEquals(1, fragment.getMenuItemIndex(fragment.toggle, true));

        fragment.closeActionMenu(false);
        assertFalse(popup().isShowing());
    }

    @Test
    public void aHiddenItemCountsNeitherInTheDefaultPositionNorInTheSetterBound() {
        Host host = host().get();
        DemoFragment fragment = host.fragment();
        fragment.detailsHidden = true;
        fragment.defaultId = 2;
        press(host.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        assertEquals(fragment.toggle, bar().getSelectedItem());

        // Reads the fragment's private delegate field so that its index setter can be called
        // directly.
        ActionMenuDelegate delegate = ReflectionHelpers.getField(fragment, "delegate");
        // Only positions 0 and 1 are visible, so index 2 is past the bound and the selection is
        // expected to stay at 1.
        delegate.setCurrentMenuIndex(2, false);
        assertEquals(1, bar().getSelectedItemPosition());
    }
}
