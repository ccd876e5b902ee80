package com.dalvefen.hud.actionmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Switch;

import com.dalvefen.hud.resources.DynamicThemeActivity;

/**
 * Base class to display an "Action Menu" over an Activity's content.
 * An "Action Menu" is a horizontal scrollable list of menu items that appears
 * when the user presses the "select" button, or another event triggers it to show.
 */
public abstract class ActionMenuActivity extends DynamicThemeActivity implements ActionMenu.ActionMenuOwner {
    private static final String ACTION_MENU_SHOWING_TAG = "action_menu_showing";
    private static final String ACTION_MENU_SELECTION_TAG = "action_menu_selection";

    private ActionMenuBar actionMenuBar;
    private ActionMenu actionMenu;
    private PopupWindow actionPopupWindow;
    /**
     * -1 means there is no selection to restore. This field and wasShowing are read once in
     * onAttachedToWindow and then cleared.
     */
    private int previousSelection = -1;
    private boolean wasShowing;
    /**
     * Caches the result of onCreateActionMenu. It is set only when the menu is built, so a reused
     * menu keeps the last value.
     */
    private boolean showMenu;
    /**
     * True only between window attach and detach. The popup's dismiss override reads it.
     */
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionMenuBar = new ActionMenuBar(this);
        actionMenuBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Object item = adapterView.getAdapter().getItem(position);
                if (item instanceof ActionMenuItem) {
                    onActionItemFocused((ActionMenuItem) item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        actionPopupWindow = new PopupWindow(actionMenuBar,
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.action_menu_height),
                true /*focusable*/) {
            // With alwaysShowActionMenu, any dismiss while attached and not finishing is turned
            // into onBackPressed, and the popup stays up. Otherwise onActionMenuClosed runs before
            // the window actually closes.
            @Override
            public void dismiss() {
                if (alwaysShowActionMenu() && attached && !isFinishing()) {
                    onBackPressed();
                    return;
                }
                onActionMenuClosed();
                super.dismiss();
            }
        };

        if (!alwaysShowActionMenu()) {
            actionPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Restored state is only applied in onAttachedToWindow, once the popup can be shown.
        if (savedInstanceState != null) {
            wasShowing = savedInstanceState.getBoolean(ACTION_MENU_SHOWING_TAG);
            previousSelection = savedInstanceState.getInt(ACTION_MENU_SELECTION_TAG, -1);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // Reopen without animation. The saved selection is applied after openActionMenu, because
        // openActionMenu selects the default action and would overwrite it.
        if (alwaysShowActionMenu() || wasShowing) {
            openActionMenu(false);
            if (previousSelection != -1) {
                actionMenuBar.setSelection(previousSelection, false);
            }
        }
        // Clear both so a later reattach does not restore stale state.
        wasShowing = false;
        previousSelection = -1;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // attached must be false before the close below, so the dismiss override really closes the
        // popup instead of calling onBackPressed.
        attached = false;

        closeActionMenuInternal(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getSelectedItemPosition may be -1 when nothing is selected, which restores as no
        // selection.
        outState.putBoolean(ACTION_MENU_SHOWING_TAG, actionPopupWindow.isShowing());
        outState.putInt(ACTION_MENU_SELECTION_TAG, actionMenuBar.getSelectedItemPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // If the activity is finishing, close the menu without animation.
        if (isFinishing()) {
            // isFinishing is already true here, so the dismiss override closes the popup even when
            // the menu is always shown.
            closeActionMenuInternal(false);
        }
    }

    @Override
    public final boolean onActionMenuItemSelected(MenuItem item) {
        return onActionItemSelected(item);
    }

    /**
     * Subclasses can override this method to prevent the actionMenu Menu from being taken out of view. If this is true,
     * onBackPressed will be called instead of closing the menu.
     *
     * @return <code>true</code> if the actionMenu menu should be visible at al times.
     */
    protected boolean alwaysShowActionMenu() {
        return false;
    }

    /**
     * Subclasses can call this method when the menu items have changed, to
     * have them refreshed immediately.
     */
    protected void invalidateActionMenu() {

        // A showing menu is rebuilt from scratch. It is dismissed if creation or preparation
        // declines or nothing is visible; with alwaysShowActionMenu that dismiss becomes
        // onBackPressed.
        if (actionPopupWindow.isShowing()) {
            actionMenu = new ActionMenu(this);
            actionMenuBar.setActionMenu(actionMenu);
            if (!onCreateActionMenu(actionMenu)) {
                actionPopupWindow.dismiss();
                return;
            }

            if (!onPrepareActionMenu(actionMenu)) {
                actionPopupWindow.dismiss();
                return;
            }

            if (!actionMenu.hasVisibleItems()) {
                actionPopupWindow.dismiss();
            }
        } else {
            // When the menu is not showing, drop it so the next open rebuilds it through
            // onCreateActionMenu.
            actionMenu = null;
        }
    }

    /**
     * Initialize the actionMenu menu. The items/widgets will be added in the order they are added using this method.
     *
     * @param actionMenu a Menu instance for adding menu items
     * @return true if the menu should be displayed; false otherwise
     */
    protected boolean onCreateActionMenu(Menu actionMenu) {
        // The back item is handled in onActionItemSelected. Overrides that do not call super lose
        // it.
        MenuItem backMenuItem = actionMenu.add(Menu.NONE, R.id.menu_item_back, -1, null);
        backMenuItem.setIcon(R.drawable.ic_back_navigation);
        return true;
    }

    /**
     * Get the default action (menu item position) which to highlight when the menu is opened. The first item is
     * position 0.
     */
    protected int getDefaultAction() {
        return 0;
    }

    /**
     * Get the id of the default action which to highlight when the menu is opened. The menu will select the first
     * matching id if multiple exist.
     *
     * @return the id of the default menu item to select when the menu opens
     */
    protected int getDefaultActionId() {
        return 0;
    }

    /**
     * Allows subclasses to prepare the menu, removing or changing item state as-needed.
     *
     * @param actionMenu The Menu. Use this to adapt the actionMenu menu within the current context.
     * @return true to display the menu, false otherwise
     */
    protected boolean onPrepareActionMenu(Menu actionMenu) {
        return true;
    }

    /**
     * This hook is called when a menu item is focused.
     */
    protected void onActionItemFocused(MenuItem item) {

    }

    /**
     * This hook is called when a menu item is selected.
     */
    protected boolean onActionItemSelected(MenuItem item) {
        // The back item leaves the activity rather than only closing the menu.
        if (item.getItemId() == R.id.menu_item_back) {
            onBackPressed();
            return true;
        }

        // For checkable items, restarting the switch animation drives the listener set in
        // ActionMenuBar. That listener toggles the switch at start and writes the checked state to
        // the item at end.
        if (item.isCheckable()) {
            View actionView = item.getActionView();
            if (actionView != null) {
                Switch toggleSwitch = actionView.findViewById(R.id.default_item_switch);
                if (toggleSwitch != null) {
                    toggleSwitch.animate().cancel();
                    toggleSwitch.animate().start();
                }
            }
        }
        return false;
    }

    /**
     * This hook is called when the activity menu is dismissed.
     */
    protected void onActionMenuClosed() {
    }

    /**
     * Focuses on the given menu item
     *
     * @param item menu item to focus
     * @param smooth whether to animate (<code>false</code> for instant)
     */
    protected void setCurrentMenuItem(MenuItem item, boolean smooth) {
        if (actionMenu != null && actionPopupWindow.isShowing()) {
            // Index among visible items only, matching the bar, whose adapter holds only visible
            // items.
            int position = actionMenu.getItemIndex(item, true);
            if (position >= 0) {
                actionMenuBar.setSelection(position, smooth);
            }
        }
    }

    /**
     * Focuses on the given menu item
     *
     * @param position position of menu item to focus
     * @param smooth   whether to animate (<code>false</code> for instant)
     */
    protected void setCurrentMenuIndex(int position, boolean smooth) {
        if (actionMenu != null && actionPopupWindow.isShowing()) {
            if (position >= 0 && position < actionMenuBar.getCount()) {
                actionMenuBar.setSelection(position, smooth);
            }
        }
    }

    /**
     * Returns the index of the currently focused menu item
     *
     * @return index of the currently focused menu item
     */
    protected int getCurrentMenuIndex() {
        if (actionMenu != null && actionPopupWindow.isShowing()) {
            return actionMenuBar.getSelectedItemPosition();
        }
        return -1;
    }

    /**
     * Returns the index of the given menu item
     *
     * @param item menu item to find
     * @param visibleOnly whether to only count <i>visible</i> menu items
     * @return index of the given menu item
     */
    protected int getMenuItemIndex(MenuItem item, boolean visibleOnly) {
        if (actionMenu == null) {
            return -1;
        }
        return actionMenu.getItemIndex(item, visibleOnly);
    }

    /**
     * Opens the action menu with animation.
     */
    protected void openActionMenu() {
        openActionMenu(true);
    }

    /**
     * Opens the "Action Menu"
     * @param animate whether to animate
     */
    protected void openActionMenu(boolean animate) {

        if (actionPopupWindow.isShowing()) {
            return;
        }

        // The menu is built once and reused across opens. onCreateActionMenu runs only here or in
        // invalidateActionMenu, while onPrepareActionMenu runs on every open.
        if (actionMenu == null) {
            actionMenu = new ActionMenu(this);
            actionMenuBar.setActionMenu(actionMenu);
            showMenu = onCreateActionMenu(actionMenu);
        }

        if (!showMenu) {
            return;
        }

        if (!onPrepareActionMenu(actionMenu)) {
            return;
        }

        if (!actionMenu.hasVisibleItems()) {
            return;
        }

        // set default action (either the first or by searching on the id via getDefaultActionId)
        int defaultActionToShow = -1;
        int actionItemId = getDefaultActionId();
        // Ids of 0 or below skip the search, so the default id 0 falls through to
        // getDefaultAction, which is position 0 unless overridden.
        if (actionItemId > 0) {
            for (int i = 0; i < actionMenu.size(); i++) {
                if (actionMenu.getItem(i).getItemId() == actionItemId) {
                    defaultActionToShow = actionMenu.getItemIndex(actionMenu.getItem(i), true);
                    break;
                }
            }
        }

        // otherwise get default index
        if (defaultActionToShow == -1) {
            defaultActionToShow = getDefaultAction();
        }

        // Select before showing so the bar appears already on the default item, without scrolling.
        actionMenuBar.setSelection(defaultActionToShow, false);
        actionPopupWindow.setAnimationStyle(animate ? R.style.ActionMenuAnimationStyle : 0);
        actionPopupWindow.showAtLocation((View) findViewById(android.R.id.content), getActionMenuGravity(), 0, 0);
    }

    /**
     * Override this in subclasses to change the position of the menu.
     *
     * @return a {@link Gravity} value
     */
    protected int getActionMenuGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Closes the action menu unless it should always be shown.
     */
    protected void closeActionMenu(boolean animate) {
        if (alwaysShowActionMenu()) {
            return;
        }
        closeActionMenuInternal(animate);
    }

    private void closeActionMenuInternal(boolean animate) {
        // Skips the alwaysShowActionMenu check; the dismiss override still decides whether to
        // close or call onBackPressed.
        actionPopupWindow.setAnimationStyle(animate ? R.style.ActionMenuAnimationStyle : 0);
        actionPopupWindow.dismiss();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu opens on release of the center or enter key. Other keys get the activity's
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                openActionMenu();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

}
