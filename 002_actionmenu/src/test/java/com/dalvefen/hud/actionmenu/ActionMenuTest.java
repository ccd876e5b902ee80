/*
 * Tests ActionMenu and ActionMenuItem with a Robolectric activity as owner, and with a listener
 * that records each callback as a string. The strings let each test assert the exact sequence of
 * notifications. Owner records the ids it is offered and returns a switchable answer. Provider
 * counts its default actions and controls its own visibility. The tests cover ordering and
 * notifications, the chain of handlers invoke walks through, and loading icons and action views
 * through the owner's context.
 */
package com.dalvefen.hud.actionmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionMenuTest {

    public static class Owner extends Activity implements ActionMenu.ActionMenuOwner {
        final List<Integer> selected = new ArrayList<>();
        /**
         * What onActionMenuItemSelected returns; false lets invoke move on to the intent and the
         * provider.
         */
        boolean handles;

        @Override
        public Context getContext() {
            return this;
        }

        @Override
        public boolean onActionMenuItemSelected(MenuItem item) {
            selected.add(item.getItemId());
            return handles;
        }
    }

    static class Provider extends ActionProvider {
        int performed;
        boolean visible = true;

        Provider(Context context) {
            super(context);
        }

        @Override
        public View onCreateActionView() {
            return null;
        }

        @Override
        public boolean onPerformDefaultAction() {
            performed++;
            return true;
        }

        /**
         * Returning true hands visibility to isVisible below rather than the item's own flag, as
         * the last assertion of the invoke test expects.
         */
        @Override
        public boolean overridesItemVisibility() {
            return true;
        }

        @Override
        public boolean isVisible() {
            return visible;
        }
    }

    private Owner owner;
    private ActionMenu menu;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        owner = Robolectric.buildActivity(Owner.class).setup().get();
        menu = new ActionMenu(owner);
        menu.setListener(new ActionMenu.Listener() {
            @Override
            public void onItemUpdated(ActionMenuItem item) {
                heard.add("updated " + item.getItemId());
            }

            @Override
            public void onRefreshItems() {
                heard.add("refresh");
            }
        });
    }

    @Test
    public void itemsAreKeptByOrderAndTheirChangesReachTheListener() {
        MenuItem details = menu.add(Menu.NONE, 1, 0, "Details");
        // Order -1 puts this item ahead of the order-0 item added before it.
        MenuItem back = menu.add(Menu.NONE, R.id.menu_item_back, -1, null);
        MenuItem wifi = menu.add(Menu.NONE, 2, 0, "Wifi");
        assertSame(back, menu.getItem(0));
        assertSame(details, menu.getItem(1));
        assertSame(wifi, menu.findItem(2));

        // Cleared before each phase so that only that phase's notifications are compared.
        heard.clear();
        details.setVisible(false);
        // Hiding an item is expected to cause one refresh and no item update.
        assertEquals(List.of("refresh"), heard);
        assertEquals(1, menu.getItemIndex(wifi, true));
        assertEquals(2, menu.getItemIndex(wifi, false));
        // An item belonging to another menu is not found, even though this menu has items.
        assertEquals(-1, menu.getItemIndex(new ActionMenu(owner).add("Other"), false));

        heard.clear();
        // These three setter calls are expected to produce exactly two update notifications for id
        // 2, and no refresh.
        wifi.setChecked(false);
        wifi.setChecked(true);
        wifi.setTitle("Radio");
        assertEquals(List.of("updated 2", "updated 2"), heard);

        // Removing id 1 leaves the back item and Wifi.
        menu.removeItem(1);
        assertEquals(2, menu.size());
        menu.clear();
        assertFalse(menu.hasVisibleItems());
    }

    @Test
    public void invokeTriesTheClickListenerThenTheOwnerThenTheIntentThenTheProvider() {
        ActionMenuItem item = (ActionMenuItem) menu.add(Menu.NONE, 1, 0, "Details");
        Provider provider = new Provider(owner);
        item.setActionProvider(provider);
        item.setIntent(new Intent(Intent.ACTION_VIEW));
        List<MenuItem> clicked = new ArrayList<>();
        item.setOnMenuItemClickListener(clicked::add);
        // The click listener comes first; clicked::add returns true, so it consumes the call and
        // the owner hears nothing.
        assertTrue(item.invoke());
        assertEquals(1, clicked.size());
        assertTrue(owner.selected.isEmpty());

        // With no listener, an owner that returns true stops the chain before the intent starts an
        // activity.
        item.setOnMenuItemClickListener(null);
        owner.handles = true;
        assertTrue(item.invoke());
        assertEquals(List.of(1), owner.selected);
        assertNull(shadowOf(owner).getNextStartedActivity());

        // The owner declines, so the intent is started and the provider is still untouched.
        owner.handles = false;
        assertTrue(item.invoke());
        assertNotNull(shadowOf(owner).getNextStartedActivity());
        assertEquals(0, provider.performed);

        // checkActivities(true) makes starting an intent with no matching activity throw, so the
        // intent step fails and invoke falls through to the provider.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(item.invoke());
        assertEquals(1, provider.performed);

        provider.visible = false;
        assertFalse(item.isVisible());
    }

    @Test
    public void iconsAndActionViewsComeThroughTheOwnersContext() {
        MenuItem item = menu.add(Menu.NONE, 1, 0, "Details");
        item.setIcon(R.drawable.ic_back_navigation);
        assertNotNull(item.getIcon());
        // Repeated calls return the same drawable instance rather than loading it again.
        assertSame(item.getIcon(), item.getIcon());
        item.setIcon(null);
        assertNull(item.getIcon());

        // Inflated through the owner's context; the id check expects the inflated view to carry
        // the item's id 1.
        item.setActionView(R.layout.default_item);
        assertEquals(1, item.getActionView().getId());
        assertNotNull(item.getActionView().findViewById(R.id.default_item_icon));
    }
}
