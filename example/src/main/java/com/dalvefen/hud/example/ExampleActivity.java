/*
 * Adds Details and a checkable Notifications item to the action menu that the base class builds.
 * Only Details is handled here, by opening ExampleDetailsActivity with a bundle of two fixed
 * strings. Every other item goes to the base class.
 */
package com.dalvefen.hud.example;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.dalvefen.hud.actionmenu.ActionMenuActivity;
import com.dalvefen.hud.resources.DetailsActivity;

/**
 * Enter opens the action menu: back, "Details" and the checkable "Notifications".
 */
public class ExampleActivity extends ActionMenuActivity {

    private static final int DETAILS = 1;
    private static final int NOTIFICATIONS = 2;

    @Override
    protected boolean onCreateActionMenu(Menu menu) {
        super.onCreateActionMenu(menu);
        menu.add(Menu.NONE, DETAILS, 0, "Details");
        // Nothing here handles this id, so selecting it reaches the base class; in the launcher
        // test that leaves its switch checked.
        menu.add(Menu.NONE, NOTIFICATIONS, 1, "Notifications").setCheckable(true);
        return true;
    }

    @Override
    protected boolean onActionItemSelected(MenuItem item) {
        if (item.getItemId() == DETAILS) {
            Bundle details = new Bundle();
            details.putString("Version", "1.0");
            details.putString("Support", "help desk");
            // ExampleDetailsActivity reads this bundle back and shows one row per entry, so this
            // gives a two-row table.
            DetailsActivity.showDetailsSetting(this, ExampleDetailsActivity.class, details);
            return true;
        }
        // Returning the base result lets the base class handle any item not matched above.
        return super.onActionItemSelected(item);
    }
}
