package com.dalvefen.hud.actionmenu;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Wrapper for {@link android.app.Fragment}s that allows
 * an {@link com.dalvefen.hud.actionmenu.ActionMenu} to be fully used in such classes.
 */
@SuppressWarnings("unused")
public class ActionMenuFragment extends Fragment
        implements ActionMenu.ActionMenuOwner, View.OnKeyListener {
    private ActionMenuDelegate delegate;

    /**
     * Initializes an {@link com.dalvefen.hud.actionmenu.ActionMenuDelegate}. Any subclass which
     * overrides this method should call this implementation of the method.
     *
     * @param savedInstanceState Previously saved state, if any.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every other method here dereferences delegate, so none of them may run before onCreate;
        // an earlier call throws a NullPointerException.
        delegate = new ActionMenuDelegate(new ActionMenuDelegate.Callback() {
            @Override
            public Context getContext() {
                return ActionMenuFragment.this.getContext();
            }

            @Override
            public Resources getResources() {
                return ActionMenuFragment.this.getResources();
            }

            @Override
            public void onActionItemFocused(MenuItem item) {
                ActionMenuFragment.this.onActionItemFocused(item);
            }

            @Override
            public boolean onActionItemSelected(MenuItem item) {
                return ActionMenuFragment.this.onActionItemSelected(item);
            }

            @Override
            public void onActionMenuClosed() {
                ActionMenuFragment.this.onActionMenuClosed();
            }

            @Override
            public boolean alwaysShowActionMenu() {
                return ActionMenuFragment.this.alwaysShowActionMenu();
            }

            @Override
            public boolean isFinishing() {
                // getActivity() is null while the fragment is detached, so this and onBackPressed
                // may only be called while attached.
                return getActivity().isFinishing();
            }

            @Override
            public void onBackPressed() {
                getActivity().onBackPressed();
            }

            @Override
            public boolean onCreateActionMenu(Menu menu) {
                return ActionMenuFragment.this.onCreateActionMenu(menu);
            }

            @Override
            public boolean onPrepareActionMenu(Menu menu) {
                return ActionMenuFragment.this.onPrepareActionMenu(menu);
            }

            @Override
            public ActionMenu.ActionMenuOwner getOwner() {
                return ActionMenuFragment.this;
            }

            @Override
            public int getDefaultActionId() {
                return ActionMenuFragment.this.getDefaultActionId();
            }

            @Override
            public int getDefaultAction() {
                return ActionMenuFragment.this.getDefaultAction();
            }

            @Override
            public View getParentView() {
                // The fragment's root view, which is null before onCreateView and after
                // onDestroyView.
                return ActionMenuFragment.this.getView();
            }

            @Override
            public int getActionMenuGravity() {
                return ActionMenuFragment.this.getActionMenuGravity();
            }

            @Override
            public Activity getActivity() {
                return ActionMenuFragment.this.getActivity();
            }
        });
        delegate.onCreate(savedInstanceState);
    }

    /**
     * Finishes any necessary initialization for the class's {@link com.dalvefen.hud.actionmenu.ActionMenu}
     * Any subclass which overrides this method should call this implementation of the method.
     */
    @Override
    public void onResume() {
        super.onResume();

        delegate.registerReceivers();
        View view = getView();
        // getView() is null when onCreateView returned no view; then the delegate is never started
        // and no key listener is installed, though receivers are still registered.
        if (view != null) {
            // start() is posted to the view's message queue, so it runs on a later pass of the
            // main loop rather than inside onResume itself.
            view.post(new Runnable() {
                @Override
                public void run() {
                    delegate.start();
                }
            });
            // The view must be focusable for requestFocus() to take focus, and only the focused
            // view delivers key events to onKey.
            view.setFocusable(true);
            view.setOnKeyListener(this);
            view.requestFocus();
        }
    }

    /**
     * Cleans up any {@link com.dalvefen.hud.actionmenu.ActionMenu}-related aspects of the class's {@link android.app.Fragment}
     * Any subclass which overrides this method should call this implementation of the method.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Undoes onResume: receivers are unregistered, the delegate is stopped and the view stops
        // taking key events.
        delegate.unregisterReceivers();
        delegate.stop();
        View view = getView();
        if (view != null) {
            view.setFocusable(false);
            view.setOnKeyListener(null);
        }
    }

    /**
     * See {@link android.app.Fragment#onSaveInstanceState(android.os.Bundle)}.
     * <p/>
     * Any subclass overriding this method should call this method's implementation first.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        delegate.onSaveInstanceState(outState);
    }

    /**
     * See {@link ActionMenu.ActionMenuOwner#onActionMenuItemSelected(android.view.MenuItem)}
     */
    @Override
    public final boolean onActionMenuItemSelected(MenuItem item) {
        // Final so selection always goes through the delegate; subclasses react by overriding
        // onActionItemSelected.
        return delegate.onActionMenuItemSelected(item);
    }

    /**
     * Enables/disables speech-recognizing capability for this fragment.
     *
     * @param enable The enabled/disabled state.
     */
    protected void setSpeechEnabled(boolean enable) {
        delegate.setSpeechEnabled(enable);
    }

    /**
     * Pops up action menu and animates it opening.
     * <p/>
     * This method must be called after {@code onResume} and before {@code onPause}.
     */
    protected void openActionMenu() {
        openActionMenu(true);
    }

    /**
     * Pops up action menu.
     * <p/>
     * This method must be called after {@code onResume} and before {@code onPause}.
     *
     * @param animated If {@code true}, the menu will be animated opening; if {@code false},
     *                 the menu will appear in its open position already.
     */
    protected void openActionMenu(boolean animated) {
        delegate.openActionMenu(animated);
    }

    /**
     * See {@link com.dalvefen.hud.actionmenu.ActionMenuActivity#onActionItemFocused(MenuItem)}.
     */
    protected void onActionItemFocused(MenuItem item) {
    }

    /**
     * See {@link com.dalvefen.hud.actionmenu.ActionMenuActivity#onActionItemSelected(MenuItem)}.
     */
    protected boolean onActionItemSelected(MenuItem item) {
        // Returning false reports the item as not handled.
        return false;
    }

    /**
     * See {@link com.dalvefen.hud.actionmenu.ActionMenuActivity#onActionMenuClosed()}.
     */
    protected void onActionMenuClosed() {
    }

    /**
     * See {@link com.dalvefen.hud.actionmenu.ActionMenuActivity#invalidateActionMenu()}.
     */
    protected void invalidateActionMenu() {
        delegate.invalidateActionMenu();
    }

    /**
     * See {@link com.dalvefen.hud.actionmenu.ActionMenuActivity#onCreateActionMenu(android.view.Menu)}.
     */
    protected boolean onCreateActionMenu(Menu menu) {
        return delegate.onCreateActionMenu(menu);
    }

    /**
     * See {@link com.dalvefen.hud.actionmenu.ActionMenuActivity#onPrepareActionMenu(Menu)}.
     */
    protected boolean onPrepareActionMenu(Menu menu) {
        return true;
    }

    /**
     * See {@link ActionMenuActivity#getDefaultAction()}.
     *
     * @return 0
     */
    protected int getDefaultAction() {
        return 0;
    }

    /**
     * See {@link com.dalvefen.hud.actionmenu.ActionMenuActivity#getDefaultActionId()}.
     *
     * @return 0
     */
    protected int getDefaultActionId() {
        return 0;
    }

    /**
     * See {@link com.dalvefen.hud.actionmenu.ActionMenuActivity#alwaysShowActionMenu()}.
     *
     * @return {@code false}
     */
    protected boolean alwaysShowActionMenu() {
        return false;
    }

    /**
     * See {@link com.dalvefen.hud.actionmenu.ActionMenuActivity#getActionMenuGravity()}.
     *
     * @return {@link android.view.Gravity#BOTTOM}
     */
    protected int getActionMenuGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * See {@link com.dalvefen.hud.actionmenu.ActionMenuActivity#setCurrentMenuItem(android.view.MenuItem, boolean)}.
     */
    protected void setCurrentMenuItem(MenuItem item, boolean animate) {
        delegate.setCurrentMenuItem(item, animate);
    }

    /**
     * See {@link com.dalvefen.hud.actionmenu.ActionMenuActivity#getMenuItemIndex(MenuItem, boolean)}.
     */
    protected int getMenuItemIndex(MenuItem item, boolean visibleOnly) {
        return delegate.getMenuItemIndex(item, visibleOnly);
    }

    /**
     * See {@link ActionMenuActivity#closeActionMenu(boolean)}.
     */
    protected void closeActionMenu(boolean animate) {
        delegate.closeActionMenu(animate);
    }

    @Override
    public Context getContext() {
        // Returns the host activity, so the context is null while detached.
        return getActivity();
    }

    /**
     * See {@link android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)}.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key events are handed to the host activity rather than handled here.
        return getActivity().dispatchKeyEvent(event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-up events reach the delegate; key-down always returns false, so it stays
        // unconsumed and normal handling still sees it.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return delegate.onKeyUp(keyCode);
        }
        return false;
    }
}
