/*
 * Turns an activity into the owner of a focus-driven action menu shown as a popup bar of items
 * over the activity's content view. onCreate builds the ActionMenuBar and wraps it in a focusable
 * PopupWindow. onAttachedToWindow opens the menu when alwaysShowActionMenu() is true or saved
 * state says it was showing; detaching, finishing and closeActionMenu close it. Opening calls
 * onCreateActionMenu once per ActionMenu and onPrepareActionMenu on every open, and shows nothing
 * unless both return true and some item is visible. Focus changes reach onActionItemFocused, and
 * selections come back through onActionMenuItemSelected to onActionItemSelected.
 */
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
 * A helper class for implementing the action menu concept in an activity.
 * <p>
 * The action menu is a focus based menu that presents the user with menu items
 * that are relevant to the current menu item that event has focus. The user
 * interacts with the menu through navigation buttons.
 * </p>
 */
public abstract class ActionMenuActivity extends DynamicThemeActivity implements ActionMenu.ActionMenuOwner {

    private static final String ACTION_MENU_SHOWING_TAG = "action_menu_showing";
    private static final String ACTION_MENU_SELECTION_TAG = "action_menu_selection";

    private ActionMenuBar actionMenuBar;
    private ActionMenu actionMenu;
    private PopupWindow actionPopupWindow;

    /**
     * Position restored from saved state. It is applied once after the window attaches and then
     * reset to -1, which means there is no position to restore.
     */
    private int previousSelection = -1;

    /**
     * True between onAttachedToWindow and onDetachedFromWindow. The popup's dismiss override reads
     * it to decide whether a dismiss turns into onBackPressed.
     */
    private boolean attached;
    private boolean wasShowing;
    /**
     * Result of the last onCreateActionMenu call, kept together with actionMenu. A menu whose
     * creation returned false stays hidden on later opens until invalidateActionMenu drops the
     * menu while the popup is closed.
     */
    private boolean showMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionMenuBar = new ActionMenuBar(this);
        // Only ActionMenuItem entries are passed on, so the focus callback fires just for items of
        // the menu built here.
        actionMenuBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof ActionMenuItem) {
                    onActionItemFocused((ActionMenuItem) item);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The popup is focusable (last argument true), so key events reach the bar. Its height
        // comes from the action_menu_height dimension.
        actionPopupWindow = new PopupWindow(actionMenuBar, ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.action_menu_height), true) {
            @Override
            public void dismiss() {
                // When the menu must always show and the activity is attached and not finishing, a
                // dismiss request becomes onBackPressed and the window is not closed here.
                // Otherwise onActionMenuClosed runs before the window really closes.
                if (alwaysShowActionMenu() && attached && !isFinishing()) {
                    onBackPressed();
                } else {
                    onActionMenuClosed();
                    super.dismiss();
                }
            }
        };
        actionPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Only the flag and position are read here. They are applied in onAttachedToWindow, once a
        // window exists to anchor the popup.
        if (savedInstanceState != null) {
            wasShowing = savedInstanceState.getBoolean(ACTION_MENU_SHOWING_TAG);
            previousSelection = savedInstanceState.getInt(ACTION_MENU_SELECTION_TAG, -1);
        }
    }

    /*
     * inherited from ActionMenuOwner
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Set before opening so the dismiss override treats the popup as belonging to a live
        // window.
        attached = true;

        if (alwaysShowActionMenu() || wasShowing) {
            openActionMenu(false);
            if (previousSelection != -1) {
                // The restored position overrides the start index that openActionMenu picked; for
                // example, a saved 2 reselects the third visible item.
                actionMenuBar.setSelection(previousSelection, false);
            }
        }

        // Cleared so a later re-attach does not reopen the menu from old saved state.
        wasShowing = false;
        previousSelection = -1;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cleared before closing so the dismiss override takes its else branch and really closes
        // the popup instead of calling onBackPressed.
        attached = false;
        closeActionMenuInternal(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // getSelectedItemPosition gives -1 when nothing is selected, which matches the "nothing to
        // restore" value read back in onCreate.
        outState.putBoolean(ACTION_MENU_SHOWING_TAG, actionPopupWindow.isShowing());
        outState.putInt(ACTION_MENU_SELECTION_TAG, actionMenuBar.getSelectedItemPosition());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when finishing. isFinishing() then makes the dismiss override really close the
        // popup.
        if (isFinishing()) {
            closeActionMenuInternal(false);
        }
    }

    /*
     * Inherited from ActionMenuOwner
     */
    @Override
    public final boolean onActionMenuItemSelected(MenuItem item) {
        return onActionItemSelected(item);
    }

    protected boolean alwaysShowActionMenu() {
        return false;
    }

    /**
     * While the popup shows, the menu is rebuilt at once and the popup is closed if creation or
     * preparation returns false or no item is visible. While hidden, the menu is only dropped, so
     * the next openActionMenu calls onCreateActionMenu again.
     */
    protected void invalidateActionMenu() {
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
            actionMenu = null;
        }
    }

    /*
     * customizable callbacks
     */
    protected boolean onCreateActionMenu(Menu menu) {
        // Every menu starts with a back item. It has order -1 and a null title, so its cell shows
        // only the icon.
        MenuItem back = menu.add(Menu.NONE, R.id.menu_item_back, -1, null);
        back.setIcon(R.drawable.ic_back_navigation);

        return true;
    }

    /**
     * Bar position selected when no item matches getDefaultActionId. Menu.NONE is 0, the first
     * visible item.
     */
    protected int getDefaultAction() {
        return Menu.NONE;
    }

    /**
     * Id of the item to select when the menu opens. A value of 0 or less skips the search by id.
     */
    protected int getDefaultActionId() {
        return 0;
    }

    protected boolean onPrepareActionMenu(Menu menu) {
        return true;
    }

    protected void onActionItemFocused(MenuItem item) {
    }

    /**
     * The back item calls onBackPressed and returns true. A checkable item whose action view holds
     * a switch with id default_item_switch has that switch toggled, and the item's checked state
     * is copied from it. Every other case returns false.
     */
    protected boolean onActionItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_back) {
            onBackPressed();
            return true;
        }

        if (item.isCheckable()) {
            View actionView = item.getActionView();
            if (actionView != null) {
                Switch s = actionView.findViewById(R.id.default_item_switch);
                if (s != null) {
                    s.toggle();
                    item.setChecked(s.isChecked());
                }
            }
        }

        return false;
    }

    protected void onActionMenuClosed() {
    }

    /**
     * Does nothing while the menu is absent or hidden, or when the item has no visible position.
     */
    protected void setCurrentMenuItem(MenuItem item, boolean smoothScroll) {
        if (actionMenu == null || !actionPopupWindow.isShowing()) {
            return;
        }

        int position = actionMenu.getItemIndex(item, true);
        if (position >= 0) {
            actionMenuBar.setSelection(position, smoothScroll);
        }
    }

    /**
     * Indexes outside 0 to count-1 of the bar's visible items are ignored.
     */
    protected void setCurrentMenuIndex(int index, boolean smoothScroll) {
        if (actionMenu == null || !actionPopupWindow.isShowing()) {
            return;
        }

        if (index >= 0 && index < actionMenuBar.getCount()) {
            actionMenuBar.setSelection(index, smoothScroll);
        }
    }

    /**
     * Returns -1 while the menu is absent or hidden.
     */
    protected int getCurrentMenuIndex() {
        if (actionMenu == null || !actionPopupWindow.isShowing()) {
            return -1;
        }

        return actionMenuBar.getSelectedItemPosition();
    }

    protected int getMenuItemIndex(MenuItem item, boolean onlyVisible) {
        if (actionMenu == null) {
            return -1;
        }

        return actionMenu.getItemIndex(item, onlyVisible);
    }

    protected void openActionMenu() {
        openActionMenu(true);
    }

    protected void openActionMenu(boolean animate) {
        if (actionPopupWindow.isShowing()) {
            return;
        }

        // The menu and its create result survive closes. onCreateActionMenu runs again only after
        // invalidateActionMenu clears actionMenu.
        if (actionMenu == null) {
            actionMenu = new ActionMenu(this);
            actionMenuBar.setActionMenu(actionMenu);

            showMenu = onCreateActionMenu(actionMenu);
        }

        if (!showMenu) {
            return;
        }

        // Runs on every open, so subclasses can adjust items each time the menu appears.
        if (!onPrepareActionMenu(actionMenu)) {
            return;
        }

        if (!actionMenu.hasVisibleItems()) {
            return;
        }

        int startIndex = -1;
        int defaultActionId = getDefaultActionId();
        // Example: if getDefaultActionId() returns an id held by the third visible item,
        // startIndex becomes 2. If it returns 0, or no item matches, the index comes from
        // getDefaultAction().
        if (defaultActionId > 0) {
            // look for the select item by id
            for (int i = 0; i < actionMenu.size(); i += 1) {
                if (actionMenu.getItem(i).getItemId() == defaultActionId) {
                    startIndex = actionMenu.getItemIndex(actionMenu.getItem(i), true);
                    break;
                }
            }
        }

        if (startIndex == -1) {
            // didn't find an existing index by id, used default index
            startIndex = getDefaultAction();
        }

        actionMenuBar.setSelection(startIndex, false);

        // Style 0 shows the popup without animation.
        actionPopupWindow.setAnimationStyle(animate ? R.style.ActionMenuAnimationStyle : 0);

        // Anchored to the activity's content view at getActionMenuGravity(), which is the bottom
        // by default, with no offset.
        actionPopupWindow.showAtLocation((View) findViewById(android.R.id.content), getActionMenuGravity(), 0, 0);
    }

    protected int getActionMenuGravity() {
        return Gravity.BOTTOM;
    }

    protected void closeActionMenu(boolean animate) {
        // A menu that must always show cannot be closed through this method. Detach and finishing
        // use closeActionMenuInternal directly.
        if (alwaysShowActionMenu()) {
            return;
        }
        closeActionMenuInternal(animate);
    }

    private void closeActionMenuInternal(boolean animate) {
        actionPopupWindow.setAnimationStyle(animate ? R.style.ActionMenuAnimationStyle : 0);
        actionPopupWindow.dismiss();
    }

    /**
     * Center and enter open the menu and are consumed even when the menu already shows.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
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
