package com.dalvefen.hud.actionmenu;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Switch;

/**
 * Base class to display an "Action Menu" over an Activity's content.
 * An "Action Menu" is a horizontal scrollable list of menu items that appears
 * when the user presses the "select" button, or another event triggers it to show.
 */
public class ActionMenuFragment extends Fragment implements ActionMenu.ActionMenuOwner {
    private static final String ACTION_MENU_SHOWING_TAG = "action_menu_showing";
    private static final String ACTION_MENU_SELECTION_TAG = "action_menu_selection";

    private ActionMenuBar mActionMenuBar;
    private ActionMenu mActionMenu;
    private PopupWindow mActionPopupWindow;
    private int mPreviousSelection = -1;
    private boolean mWasShowing;
    /**
     * Set only while onDestroyView dismisses the popup, so the dismiss override does not press
     * back then.
     */
    private boolean mIsDestroying = false;

    public static ActionMenuFragment newInstance() {
        return new ActionMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset because the view, and with it the popup, can be recreated on the same fragment
        // instance.
        mIsDestroying = false;

        mActionMenuBar = new ActionMenuBar(getActivity());
        mActionMenuBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                Object item = adapterView.getAdapter().getItem(position);
                if (item instanceof ActionMenuItem) {
                    onActionItemFocused((ActionMenuItem) item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        mActionPopupWindow = new PopupWindow(mActionMenuBar,
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.action_menu_height),
                true /*focusable*/) {
            @Override
            public void dismiss() {
                // Unlike the activity, the popup always closes first. With alwaysShowActionMenu,
                // the activity's onBackPressed then runs, unless finishing or destroying.
                super.dismiss();
                if (alwaysShowActionMenu() && !getActivity().isFinishing() && !mIsDestroying) {
                    getActivity().onBackPressed();
                }
            }
        };

        if (!alwaysShowActionMenu()) {
            mActionPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (savedInstanceState != null) {
            mWasShowing = savedInstanceState.getBoolean(ACTION_MENU_SHOWING_TAG);
            mPreviousSelection = savedInstanceState.getInt(ACTION_MENU_SELECTION_TAG, -1);
        }

        // The fragment has no view of its own; the popup over the activity content is the whole
        // UI.
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (alwaysShowActionMenu() || mWasShowing) {
            // The saved selection is set after openActionMenu, which selects the default item. The
            // popup itself is shown later by a posted runnable.
            openActionMenu(false);
            if (mPreviousSelection != -1) {
                mActionMenuBar.setSelection(mPreviousSelection, false);
            }
        }

        // Clear so a later resume does not reopen or reselect from stale state.
        mWasShowing = false;
        mPreviousSelection = -1;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActionMenuBar = null;

        if (mActionPopupWindow.isShowing()) {
            // Must precede dismiss so the override skips onBackPressed.
            mIsDestroying = true;
            mActionPopupWindow.dismiss();
        }
        // Set to null so a show still queued by openActionMenu does nothing.
        mActionPopupWindow = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a view (after onDestroyView) the menu is closed, which is the default state.
        if (mActionPopupWindow != null) {
            outState.putBoolean(ACTION_MENU_SHOWING_TAG, mActionPopupWindow.isShowing());
            outState.putInt(ACTION_MENU_SELECTION_TAG, mActionMenuBar.getSelectedItemPosition());
        }
    }

    @Override
    public final boolean onActionMenuItemSelected(MenuItem item) {
        return onActionItemSelected(item);
    }

    /**
     * Opens the action menu with animation.
     */
    protected void openActionMenu() {
        openActionMenu(true);
    }

    /**
     * Opens the "Action Menu"
     */
    protected void openActionMenu(boolean animate) {

        if (mActionPopupWindow.isShowing()) {
            return;
        }

        // Defaults to true: a reused menu skips onCreateActionMenu and is always treated as
        // showable.
        boolean showMenu = true;
        if (mActionMenu == null) {
            mActionMenu = new ActionMenu(this);
            showMenu = onCreateActionMenu(mActionMenu);
        }

        // Attached on every open, because the bar is new after the view is recreated while
        // mActionMenu survives.
        mActionMenuBar.setActionMenu(mActionMenu);

        if (!showMenu) {
            return;
        }

        if (!onPrepareActionMenu(mActionMenu)) {
            return;
        }

        if (!mActionMenu.hasVisibleItems()) {
            return;
        }

        // set default action (either the first or by searching on the id via getDefaultActionId)
        int defaultActionToShow = -1;
        int actionItemId = getDefaultActionId();
        // Ids of 0 or below skip the search, so the default id 0 falls back to getDefaultAction.
        if (actionItemId > 0) {
            for (int i = 0; i < mActionMenu.size(); i++) {
                if (mActionMenu.getItem(i).getItemId() == actionItemId) {
                    defaultActionToShow = mActionMenu.getItemIndex(mActionMenu.getItem(i), true);
                    break;
                }
            }
        }

        // otherwise get default index
        if (defaultActionToShow == -1) {
            defaultActionToShow = getDefaultAction();
        }

        mActionMenuBar.setSelection(defaultActionToShow, false);
        mActionPopupWindow.setAnimationStyle(animate ? R.style.ActionMenuAnimationStyle : 0);

        final View contentView = getActivity().findViewById(android.R.id.content);
        // Showing is deferred to the content view's message queue, so the popup appears only after
        // the current call, such as onResume, returns.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                // The view may have been destroyed before the runnable ran.
                if (mActionPopupWindow != null)
                    mActionPopupWindow.showAtLocation(contentView, getActionMenuGravity(), 0, 0);
            }
        });
    }

    /**
     * This method is called when a menu item is focused.
     */
    protected void onActionItemFocused(MenuItem item) {

    }

    /**
     * Hooks allow subclasses to take any desired action on select event.
     */
    protected boolean onActionItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_back) {
            // Here the back item closes the popup. Only with alwaysShowActionMenu does the dismiss
            // override then call the activity's onBackPressed.
            mActionPopupWindow.dismiss();
            return true;
        }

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
     * Subclasses can call this method when the menu items have changed, to
     * have them refreshed immediately.
     */
    protected void invalidateActionMenu() {
        // A showing menu is rebuilt from scratch and dismissed if creation or preparation declines
        // or nothing is visible.
        if (mActionPopupWindow.isShowing()) {
            mActionMenu = new ActionMenu(this);
            mActionMenuBar.setActionMenu(mActionMenu);
            if (!onCreateActionMenu(mActionMenu)) {
                mActionPopupWindow.dismiss();
                return;
            }

            if (!onPrepareActionMenu(mActionMenu)) {
                mActionPopupWindow.dismiss();
                return;
            }

            if (!mActionMenu.hasVisibleItems()) {
                mActionPopupWindow.dismiss();
            }
        } else {
            // Dropping the menu makes the next open call onCreateActionMenu again.
            mActionMenu = null;
        }
    }

    protected boolean onCreateActionMenu(Menu actionMenu) {
        // The default menu holds just the back item, which onActionItemSelected handles.
        MenuItem backMenuItem = actionMenu.add(Menu.NONE, R.id.menu_item_back, -1, null);
        backMenuItem.setIcon(R.drawable.ic_back_navigation);
        return true;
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
     * Get the default action (menu item position) which to highlight when the menu is opened
     * The first item is position 0
     */
    protected int getDefaultAction() {
        return 0;
    }

    /**
     * Get the id of the default action which to highlight when the menu is opened.
     * The menu will select the first matching id if multiple exist.
     *
     * @return the id of the default menu item to select when the menu opens
     */
    protected int getDefaultActionId() {
        return 0;
    }

    /**
     * Subclasses can override this method to prevent the actionMenu Menu from being taken out of view. If this is true,
     * onBackPressed will be called after the menu is closed.
     *
     * @return <code>true</code> if the actionMenu menu should be visible at al times.
     */
    protected boolean alwaysShowActionMenu() {
        return false;
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys that ActionMenuBar does not keep for navigation come here first and are passed to
        // the activity.
        return getActivity().dispatchKeyEvent(event);
    }

    /**
     * Override this in subclasses to change the position of the menu.
     *
     * @return a {@link android.view.Gravity} value
     */
    protected int getActionMenuGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Focuses on the given menu item
     *
     * @param item menu item to focus
     * @param smooth whether to animate (<code>false</code> for instant)
     */
    protected void setCurrentMenuItem(MenuItem item, boolean smooth) {
        if (mActionMenu != null && mActionPopupWindow.isShowing()) {
            int position = mActionMenu.getItemIndex(item, true);
            if (position >= 0) {
                mActionMenuBar.setSelection(position, smooth);
            }
        }
    }

    /**
     * Returns the index of the given menu item
     *
     * @param item menu item to find
     * @param visibleOnly whether to only count <i>visible</i> menu items
     * @return index of the given menu item
     */
    protected int getMenuItemIndex(MenuItem item, boolean visibleOnly) {
        if (mActionMenu == null) {
            return -1;
        }
        return mActionMenu.getItemIndex(item, visibleOnly);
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

    /**
     * Skips the alwaysShowActionMenu check; the dismiss override may still call onBackPressed
     * afterwards.
     */
    private void closeActionMenuInternal(boolean animate) {
        mActionPopupWindow.setAnimationStyle(animate ? R.style.ActionMenuAnimationStyle : 0);
        mActionPopupWindow.dismiss();
    }

}
