/*
 * Provides the popup action menu to a fragment that has no view of its own: onCreateView builds
 * the ActionMenuBar and PopupWindow and returns null. onResume opens the menu when
 * alwaysShowActionMenu() or saved state asks for it, and onDestroyView dismisses it and releases
 * both bar and popup. Opening creates the menu once through onCreateActionMenu, prepares it on
 * each open, picks a start index, and posts the show to the activity's content view. Selections
 * arrive through onActionMenuItemSelected, and keys the bar offers to its owner go to the
 * activity.
 */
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

/**
 * A helper class for implementing the action menu concept in a fragment.
 * <p>
 * The action menu is a focus based menu that presents the user with menu items
 * that are relevant to the current menu item that event has focus. The user
 * interacts with the menu through navigation buttons.
 * </p>
 */
public class ActionMenuFragment extends Fragment implements ActionMenu.ActionMenuOwner {

    private static final String ACTION_MENU_SHOWING_TAG = "action_menu_showing";
    private static final String ACTION_MENU_SELECTION_TAG = "action_menu_selection";

    private ActionMenuBar mActionMenuBar;
    private ActionMenu mActionMenu;
    private PopupWindow mActionPopupWindow;

    private int mPreviousSelection = -1;

    /**
     * Saved showing flag. It is used once in onResume and then cleared.
     */
    private boolean mWasShowing;

    /**
     * True only while onDestroyView dismisses the popup, so the dismiss override skips
     * onBackPressed. It is reset whenever a view is created again.
     */
    private boolean mIsDestroying = false;

    public static ActionMenuFragment newInstance() {
        return new ActionMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mIsDestroying = false;

        mActionMenuBar = new ActionMenuBar(getActivity());
        mActionMenuBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof ActionMenuItem) {
                    onActionItemFocused((ActionMenuItem) item);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {}
        });

        mActionPopupWindow = new PopupWindow(mActionMenuBar, ViewGroup.LayoutParams.MATCH_PARENT, getResources()
                .getDimensionPixelSize(R.dimen.action_menu_height), true) {
            @Override
            public void dismiss() {
                // The popup always closes first. In always-show mode, a dismiss outside teardown
                // also sends back to the activity.
                super.dismiss();

                if (alwaysShowActionMenu() && !getActivity().isFinishing() && !mIsDestroying) {
                    getActivity().onBackPressed();
                }
            }
        };
        mActionPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (savedInstanceState != null) {
            mWasShowing = savedInstanceState.getBoolean(ACTION_MENU_SHOWING_TAG);
            mPreviousSelection = savedInstanceState.getInt(ACTION_MENU_SELECTION_TAG, -1);
        }

        // Returning null leaves the fragment without a layout view; the popup is its only UI.
        return null;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so an always-shown menu reappears whenever the fragment becomes
        // active. A restored selection overrides the start index.
        if (alwaysShowActionMenu() || mWasShowing) {
            openActionMenu(false);
            if (mPreviousSelection != -1) {
                mActionMenuBar.setSelection(mPreviousSelection, false);
            }
        }

        mWasShowing = false;
        mPreviousSelection = -1;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mActionMenuBar = null;
        if (mActionPopupWindow.isShowing()) {
            // Set before the dismiss so the override does not call onBackPressed during teardown.
            mIsDestroying = true;
            mActionPopupWindow.dismiss();
        }
        // Nulled so a posted show that runs later finds no popup, and onSaveInstanceState saves
        // nothing.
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


    /*
     * Inherited from ActionMenuOwner
     */
    @Override
    public final boolean onActionMenuItemSelected(MenuItem item) {
        return onActionItemSelected(item);
    }


    protected void openActionMenu() {
        openActionMenu(true);
    }

    protected void openActionMenu(boolean animate) {
        if (mActionPopupWindow.isShowing()) {
            return;
        }

        // Stays true when a menu already exists. An existing menu is not recreated and shows if
        // preparation passes.
        boolean showMenu = true;

        if (mActionMenu == null) {
            mActionMenu = new ActionMenu(this);
            showMenu = onCreateActionMenu(mActionMenu);
        }

        // Set on every open because onCreateView may have built a new bar for a menu that already
        // exists.
        mActionMenuBar.setActionMenu(mActionMenu);

        if (!showMenu) {
            return;
        }

        showMenu = onPrepareActionMenu(mActionMenu);
        if (!showMenu) {
            return;
        }

        if (!mActionMenu.hasVisibleItems()) {
            return;
        }

        int startIndex = -1;
        int defaultActionId = getDefaultActionId();
        // The same lookup as the activity: a matching id gives that item's visible index, and
        // otherwise getDefaultAction() decides.
        if (defaultActionId > 0) {
            // look for the select item by id
            for (int i = 0; i < mActionMenu.size(); i += 1) {
                if (mActionMenu.getItem(i).getItemId() == defaultActionId) {
                    startIndex = mActionMenu.getItemIndex(mActionMenu.getItem(i), true);
                    break;
                }
            }
        }

        if (startIndex == -1) {
            // didn't find an existing index by id, used default index
            startIndex = getDefaultAction();
        }

        mActionMenuBar.setSelection(startIndex, false);

        mActionPopupWindow.setAnimationStyle(animate ? R.style.ActionMenuAnimationStyle : 0);

        // The show is posted to the content view's queue. isShowing stays false until that task
        // runs, and it shows nothing if the view was destroyed before then.
        final View contentView = getActivity().findViewById(android.R.id.content);
        contentView.post(new Runnable() {
            @Override
            public void run() {
                if (mActionPopupWindow != null) {
                    mActionPopupWindow.showAtLocation(contentView, getActionMenuGravity(), 0, 0);
                }
            }
        });
    }

    protected void onActionItemFocused(MenuItem item) {
    }

    /**
     * The back item dismisses the popup. In always-show mode the dismiss override then passes back
     * navigation to the activity.
     */
    protected boolean onActionItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_back) {
            mActionPopupWindow.dismiss();
            return true;
        }

        return false;
    }

    /**
     * While the popup shows, the menu is rebuilt at once and the popup is closed on a false result
     * or when no item is visible. While hidden, the menu is only dropped, so the next open creates
     * it again.
     */
    protected void invalidateActionMenu() {
        if (mActionPopupWindow.isShowing()) {
            mActionMenu = new ActionMenu(this);
            mActionMenuBar.setActionMenu(mActionMenu);

            boolean showMenu = onCreateActionMenu(mActionMenu);
            if (!showMenu) {
                mActionPopupWindow.dismiss();
                return;
            }

            showMenu = onPrepareActionMenu(mActionMenu);
            if (!showMenu) {
                mActionPopupWindow.dismiss();
                return;
            }

            if (!mActionMenu.hasVisibleItems()) {
                mActionPopupWindow.dismiss();
            }
        } else {
            mActionMenu = null;
        }
    }

    protected boolean onCreateActionMenu(Menu menu) {
        MenuItem back = menu.add(Menu.NONE, R.id.menu_item_back, -1, null);
        back.setIcon(R.drawable.ic_back_navigation);

        return true;
    }

    protected boolean onPrepareActionMenu(Menu menu) {
        return true;
    }

    protected int getDefaultAction() {
        return Menu.NONE;
    }

    protected int getDefaultActionId() {
        return 0;
    }

    protected boolean alwaysShowActionMenu() {
        return false;
    }

    protected int getActionMenuGravity() {
        return Gravity.BOTTOM;
    }


    /**
     * Does nothing while the menu is absent or hidden, or when the item has no visible position.
     */
    protected void setCurrentMenuItem(MenuItem item, boolean smoothScroll) {
        if (mActionMenu == null || !mActionPopupWindow.isShowing()) {
            return;
        }

        int position = mActionMenu.getItemIndex(item, true);
        if (position >= 0) {
            mActionMenuBar.setSelection(position, smoothScroll);
        }
    }

    protected int getMenuItemIndex(MenuItem item, boolean onlyVisible) {
        if (mActionMenu == null) {
            return -1;
        }

        return mActionMenu.getItemIndex(item, onlyVisible);
    }

    /**
     * A menu that must always show cannot be closed through this method.
     */
    protected void closeActionMenu(boolean animate) {
        if (alwaysShowActionMenu()) {
            return;
        }
        closeActionMenuInternal(animate);
    }

    private void closeActionMenuInternal(boolean animate) {
        mActionPopupWindow.setAnimationStyle(animate ? R.style.ActionMenuAnimationStyle : 0);
        mActionPopupWindow.dismiss();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Receives the non-navigation keys that ActionMenuBar offers its owner and hands them to the
     * activity.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return getActivity().dispatchKeyEvent(event);
    }
}
