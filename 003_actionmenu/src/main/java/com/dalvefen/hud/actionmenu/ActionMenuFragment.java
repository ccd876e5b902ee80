/*
 * A Fragment that runs an action menu by handing its lifecycle, key input and menu hooks to an
 * ActionMenuDelegate, which calls back through an anonymous Callback into overridable hooks here.
 * onCreate must build the delegate first, since every other method uses it. onResume registers
 * receivers, posts the delegate's start and makes the root view take key focus, and onPause undoes
 * each of these. Unless alwaysShowActionMenu is true, the fragment joins the activity's options
 * menu: building that menu opens the action menu, and closing the action menu invalidates it.
 */
package com.dalvefen.hud.actionmenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class ActionMenuFragment extends Fragment implements ActionMenu.ActionMenuOwner, View.OnKeyListener {
    /**
     * Null until onCreate runs, so any method here that is called earlier throws
     * NullPointerException.
     */
    private ActionMenuDelegate delegate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Options-menu callbacks are requested only here, so with alwaysShowActionMenu true
        // onCreateOptionsMenu never opens the menu.
        if (!alwaysShowActionMenu()) {
            setHasOptionsMenu(true);
        }

        // Most callbacks forward to this fragment's protected hooks, so a subclass changes the
        // delegate's behaviour by overriding those hooks.
        delegate = new ActionMenuDelegate(new ActionMenuDelegate.Callback() {
            @Override
            public Context getContext() { return ActionMenuFragment.this.getContext(); }
            @Override
            public Resources getResources() { return ActionMenuFragment.this.getResources(); }

            @Override
            public void onActionItemFocused(MenuItem item) { ActionMenuFragment.this.onActionItemFocused(item); }
            @Override
            public boolean onActionItemSelected(MenuItem item) { return ActionMenuFragment.this.onActionItemSelected(item); }
            @Override
            public void onActionMenuClosed() {
                // Invalidating makes the activity rebuild its options menu, which calls
                // onCreateOptionsMenu again and lets the action menu open once more.
                if (!alwaysShowActionMenu()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.invalidateOptionsMenu();
                    }
                }

                ActionMenuFragment.this.onActionMenuClosed();
            }
            @Override
            public boolean alwaysShowActionMenu() { return ActionMenuFragment.this.alwaysShowActionMenu(); }
            // requireActivity throws IllegalStateException when detached, unlike getActivity
            // below, which returns null.
            @Override
            public boolean isFinishing() { return ActionMenuFragment.this.requireActivity().isFinishing(); }
            @Override
            public void onBackPressed() { ActionMenuFragment.this.requireActivity().onBackPressed(); }
            @Override
            public boolean onCreateActionMenu(Menu menu) {return ActionMenuFragment.this.onCreateActionMenu(menu); }
            @Override
            public boolean onPrepareActionMenu(Menu menu) { return ActionMenuFragment.this.onPrepareActionMenu(menu); }

            @Override
            public ActionMenu.ActionMenuOwner getOwner() { return ActionMenuFragment.this; }
            @Override
            public int getDefaultActionId() { return ActionMenuFragment.this.getDefaultActionId(); }
            @Override
            public int getDefaultAction() { return ActionMenuFragment.this.getDefaultAction(); }
            // Null before the fragment's view is created or after it is destroyed.
            @Override
            public View getParentView() { return getView(); }
            @Override
            public int getActionMenuGravity() { return ActionMenuFragment.this.getActionMenuGravity(); }
            @Override
            public Activity getActivity() { return ActionMenuFragment.this.getActivity(); }
        });

        // Saved state goes to the delegate, which writes it back in onSaveInstanceState.
        delegate.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        delegate.registerReceivers();

        View view = getView();
        if (view != null) {
            // Posting runs start from the view's message queue after onResume returns, not inside
            // it.
            view.post(new Runnable() {
                @Override
                public void run() {
                    delegate.start();
                }
            });

            // The view must be focusable and focused for its key listener to receive events.
            view.setFocusable(true);
            view.setOnKeyListener(this);
            view.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        delegate.unregisterReceivers();
        // Stopped at once, so that onSaveInstanceState, which follows, keeps the menu's state.
        delegate.stop();

        View view = getView();
        if (view != null) {
            view.setFocusable(false);
            view.setOnKeyListener(null);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Called after super so the delegate writes its entries into the same bundle the fragment
        // saves.
        delegate.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The menu and inflater are ignored; nothing is inflated, and the action menu opens with
        // animation instead.
        openActionMenu(true);
    }

    @Override
    public final boolean onActionMenuItemSelected(MenuItem item) {
        // Final, so subclasses react to selections through onActionItemSelected, reached via the
        // delegate.
        return delegate.onActionMenuItemSelected(item);
    }

    protected void setSpeechEnabled(boolean enable) {
        delegate.setSpeechEnabled(enable);
    }

    protected void openActionMenu() {
        openActionMenu(true);
    }

    protected void openActionMenu(boolean animate) {
        delegate.openActionMenu(animate);
    }

    protected void onActionItemFocused(MenuItem item) {}

    /**
     * Returning false reports the item as not handled.
     */
    protected boolean onActionItemSelected(MenuItem item) {
        return false;
    }

    protected void onActionMenuClosed() {}

    protected void invalidateActionMenu() {
        delegate.invalidateActionMenu();
    }

    /**
     * The callback calls this hook, so overriding it replaces the delegate's own menu creation.
     */
    protected boolean onCreateActionMenu(Menu menu) {
        return delegate.onCreateActionMenu(menu);
    }

    protected boolean onPrepareActionMenu(Menu menu) {
        return true;
    }

    /**
     * Menu.NONE equals 0, so by default neither this nor the id below names a default action.
     */
    protected int getDefaultAction() {
        return Menu.NONE;
    }

    protected int getDefaultActionId() {
        return 0;
    }

    protected boolean alwaysShowActionMenu() { return false; }

    protected int getActionMenuGravity() {
        return Gravity.BOTTOM;
    }

    protected void setCurrentMenuItem(MenuItem item, boolean animate) {
        delegate.setCurrentMenuItem(item, animate);
    }

    protected int getMenuItemIndex(MenuItem item, boolean visibleOnly) {
        return delegate.getMenuItemIndex(item, visibleOnly);
    }

    protected void closeActionMenu(boolean animate) {
        delegate.closeActionMenu(animate);
    }

    @Override
    public Context getContext() {
        // Returns the Activity rather than the host's context, and null once detached.
        return getActivity();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public boolean dispatchKeyEvent(KeyEvent event) {
        Activity activity = getActivity();
        // Returns false when detached, so the event counts as unhandled.
        return (activity != null) && activity.dispatchKeyEvent(event);
    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only ACTION_UP reaches the delegate; for a key press, the down event returns false and
        // stays unconsumed, and its release calls onKeyUp with that key code.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return delegate.onKeyUp(keyCode);
        }

        return false;
    }
}
