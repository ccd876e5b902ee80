/*
 * Drives ActionMenuFragment under Robolectric. Host adds one DemoFragment, or the subclass chosen
 * by host(), under the tag "menu". Each test opens the menu, moves and confirms the selection with
 * key presses through MenuTestSupport, then checks the popup, the bar and the ids that
 * onActionItemSelected recorded. The static Host.fragmentClass is the only link between host() and
 * Host.onCreate. Recreation, detaching and removal check that the menu follows the fragment's
 * lifecycle.
 */
package com.dalvefen.hud.actionmenu;

import static com.dalvefen.hud.actionmenu.MenuTestSupport.bar;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.popup;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pressInMenu;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pump;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.dalvefen.hud.resources.DynamicThemeActivity;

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
public class ActionMenuFragmentTest {

    /**
     * Adds Details (id 1) and a checkable Wifi item (id 2) after whatever the base class adds, and
     * records each selected id. detailsHidden and defaultId are read only while the menu is built,
     * so tests set them before openActionMenu.
     */
    public static class DemoFragment extends ActionMenuFragment {
        final List<Integer> selected = new ArrayList<>();
        MenuItem toggle;
        boolean detailsHidden;
        int defaultId;

        @Override
        protected boolean onCreateActionMenu(Menu menu) {
            super.onCreateActionMenu(menu);
            menu.add(Menu.NONE, 1, 0, "Details").setVisible(!detailsHidden);
            toggle = menu.add(Menu.NONE, 2, 1, "Wifi").setCheckable(true);
            return true;
        }

        @Override
        protected int getDefaultActionId() {
            return defaultId;
        }

        @Override
        protected boolean onActionItemSelected(MenuItem item) {
            selected.add(item.getItemId());
            // Calling super after recording the id keeps the base class's own handling of the
            // selection.
            return super.onActionItemSelected(item);
        }
    }

    /**
     * Opts into the always-shown mode. The tests expect it to open on its own after setup and to
     * finish the activity from its first entry or when dismissed.
     */
    public static class AlwaysShownFragment extends DemoFragment {
        @Override
        protected boolean alwaysShowActionMenu() {
            return true;
        }
    }

    public static class Host extends DynamicThemeActivity {
        static Class<? extends DemoFragment> fragmentClass = DemoFragment.class;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // On recreation the FragmentManager restores the tagged fragment itself, so adding it
            // only on a fresh start keeps exactly one fragment under "menu".
            if (savedInstanceState == null) {
                try {
                    // newInstance needs a public no-argument constructor, which is why the
                    // fragment classes are public static. commitNow makes the fragment available
                    // to fragment() as soon as onCreate returns.
                    getFragmentManager().beginTransaction()
                            .add(android.R.id.content, fragmentClass.newInstance(), "menu").commitNow();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }

        DemoFragment fragment() {
            return (DemoFragment) getFragmentManager().findFragmentByTag("menu");
        }
    }

    static ActivityController<Host> host(Class<? extends DemoFragment> fragmentClass) {
        // Must be set before buildActivity, because setup() runs Host.onCreate, which reads this
        // field.
        Host.fragmentClass = fragmentClass;
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        pump();
        return controller;
    }

    @Test
    public void openActionMenuShowsTheFragmentsItemsOverItsActivity() {
        Host host = host(DemoFragment.class).get();
        DemoFragment fragment = host.fragment();
        // DemoFragment has no onCreateView here, so the menu is expected to work without any
        // fragment view.
        assertEquals(null, fragment.getView());
        fragment.openActionMenu();
        pump();

        assertTrue(popup().isShowing());
        // Three entries: the two that DemoFragment adds, plus one from the base class ahead of
        // them at position 0.
        assertEquals(3, bar().getCount());
        // One step right from the initial selection lands on Details, so id 1 is the only id
        // recorded.
        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of(1), fragment.selected);

        // For a menu opened with openActionMenu, DEL then centre is expected to close the popup
        // without finishing the activity.
        pressInMenu(KeyEvent.KEYCODE_DEL);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(popup().isShowing());
        assertFalse(host.isFinishing());
    }

    @Test
    public void aShowingMenuComesBackOnTheSameSelectionAfterRecreation() {
        ActivityController<Host> controller = host(DemoFragment.class);
        controller.get().fragment().openActionMenu();
        pump();
        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);

        // The selection made before recreate (position 1) must survive, and the popup must show
        // again without another openActionMenu call.
        controller.recreate();
        pump();
        assertTrue(popup().isShowing());
        assertEquals(1, bar().getSelectedItemPosition());
    }

    @Test
    public void theDefaultIdSelectsItsItemPastAHiddenOne() {
        DemoFragment fragment = host(DemoFragment.class).get().fragment();
        // With Details hidden and a default id of 2, the Wifi item must be the one selected even
        // though an earlier item is gone.
        fragment.detailsHidden = true;
        fragment.defaultId = 2;
        fragment.openActionMenu();
        pump();
        assertEquals(fragment.toggle, bar().getSelectedItem());
    }

    @Test
    public void anAlwaysShownMenuOpensOnResumeAndItsBackItemPressesBack() {
        Host host = host(AlwaysShownFragment.class).get();
        // There is no openActionMenu call: the popup must already show after setup, and centre on
        // the initial selection finishes the activity.
        assertTrue(popup().isShowing());
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.isFinishing());
    }

    @Test
    public void destroyingTheViewClosesTheMenuWithoutPressingBack() {
        Host host = host(AlwaysShownFragment.class).get();
        // Removing the fragment must close the popup without finishing the activity.
        host.getFragmentManager().beginTransaction().remove(host.fragment()).commitNow();
        assertFalse(popup().isShowing());
        assertFalse(host.isFinishing());
    }

    @Test
    public void aFragmentSavedWhileDetachedShowsItsMenuAgainOnceAttached() {
        ActivityController<Host> controller = host(AlwaysShownFragment.class);
        Host host = controller.get();
        DemoFragment fragment = host.fragment();
        host.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        // The instance state is saved while the fragment is detached, so the menu has to come back
        // once the fragment is attached again.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        host.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        pump();

        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of(1), fragment.selected);
        // Dismissing an always-shown popup directly is expected to finish the activity.
        popup().dismiss();
        assertTrue(host.isFinishing());
    }

    @Test
    public void closeAndInvalidateActAsInTheActivity() {
        DemoFragment fragment = host(DemoFragment.class).get().fragment();
        fragment.openActionMenu();
        pump();
        // Hiding an item changes the bar's count at once, with no invalidation.
        fragment.toggle.setVisible(false);
        assertEquals(2, bar().getCount());
        // invalidateActionMenu rebuilds through onCreateActionMenu, which adds a fresh visible
        // Wifi item and reassigns toggle, so the count returns to 3.
        fragment.invalidateActionMenu();
        assertEquals(3, bar().getCount());
        fragment.closeActionMenu(false);
        assertFalse(popup().isShowing());
    }
}
