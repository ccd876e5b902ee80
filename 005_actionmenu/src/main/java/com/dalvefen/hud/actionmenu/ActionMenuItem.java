/*
 * Implements a MenuItem that holds its own state and reports changes back to the ActionMenu it was
 * built for. Setters that change what is drawn call onItemChanged, and visibility changes call
 * onItemVisibleChanged, so the menu can refresh its display. The icon and the action view are
 * built lazily on first read and then cached. Shortcuts, condensed titles, submenus and
 * action-view expansion are accepted but not stored or supported. invoke() runs the item's action
 * when the menu reports a selection.
 */
package com.dalvefen.hud.actionmenu;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;

class ActionMenuItem implements MenuItem {
    private static final String TAG = "ActionMenuItem";

    /**
     * Every notifying setter and every resource lookup goes through this menu, so it must be
     * non-null from construction on.
     */
    private ActionMenu menu;
    private int id;
    private int order;
    private CharSequence title;
    private CharSequence speechPhrase;
    private Drawable icon;
    private int iconRes;
    private Intent intent;
    private OnMenuItemClickListener menuItemClickListener;
    private View actionView;
    private ActionProvider actionProvider;

    private boolean enabled = true;
    private boolean checked = false;
    private boolean checkable = false;
    private boolean visible = true;



    /**
     * The constructor does not notify the menu; only later changes through the setters do.
     */
    ActionMenuItem(ActionMenu menu, int itemId, int order, CharSequence title) {
        this.menu = menu;
        this.id = itemId;
        this.order = order;
        this.title = title;
    }

    @Override
    public int getItemId() {
        return id;
    }

    @Override
    public int getGroupId() {
        return 0;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        this.title = title;
        menu.onItemChanged(this);
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // The resource is resolved through the menu's context at call time, then stored as a plain
        // string by the other overload.
        return setTitle(menu.getContext().getString(title));
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        // The condensed title is discarded; getTitleCondensed returns the full title instead.
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return getTitle();
    }

    void setSpeechPhrase(CharSequence speechPhrase) {
        this.speechPhrase = speechPhrase;
        menu.onItemChanged(this);
    }

    CharSequence getSpeechPhrase() {
        return speechPhrase;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        // Clearing iconRes makes the given drawable take precedence in getIcon.
        this.iconRes = 0;
        this.icon = icon;
        menu.onItemChanged(this);
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        // Clearing the drawable forces getIcon to load this resource on its next call.
        this.icon = null;
        this.iconRes = iconRes;
        menu.onItemChanged(this);
        return this;
    }

    @Override
    public Drawable getIcon() {
        if (icon != null) {
            return icon;
        }

        // The resource is loaded once and cached. For example, after setIcon(r) the first getIcon
        // loads the drawable and sets iconRes to 0, so later calls return the cached drawable
        // without reloading.
        if (iconRes != 0) {
            icon = menu.getContext().getDrawable(iconRes);
            iconRes = 0;
            return icon;
        }
        return null;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        // Shortcut characters are ignored; both shortcut getters return 0.
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Override
    public MenuItem setCheckable(boolean check) {
        // Unlike setChecked, this does not notify the menu.
        checkable = check;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        // The menu is notified only on a real change, so calling setChecked(true) twice triggers
        // one update.
        if (this.checked != checked) {
            this.checked = checked;
            menu.onItemChanged(this);
        }
        return this;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        boolean oldVisible = this.visible;
        this.visible = visible;
        // Visibility changes use the separate visibility callback, and only when the flag actually
        // flips.
        if (oldVisible != visible) {
            menu.onItemVisibleChanged(this);
        }
        return this;
    }

    @Override
    public boolean isVisible() {
        // A provider can only hide an item further: if visible is false the result is false
        // whatever the provider reports.
        if (actionProvider != null && actionProvider.overridesItemVisibility()) {
            return visible && actionProvider.isVisible();
        }
        return visible;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        // Notifies the menu even when the value is unchanged.
        this.enabled = enabled;
        menu.onItemChanged(this);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
        return this;
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return menuItemClickListener;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum) {

    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        actionView = view;
        actionProvider = null;
        // The item's id is copied onto the view only when the view has no id of its own and the
        // item id is positive; an id of 0 leaves the view untouched.
        if (view != null && view.getId() == View.NO_ID && id > 0) {
            view.setId(id);
        }
        menu.onItemChanged(this);
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        Context context = menu.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The temporary LinearLayout lets the inflater generate layout params, while attachToRoot
        // false keeps the view unattached to it.
        setActionView(inflater.inflate(resId, new LinearLayout(context), false));
        return this;
    }

    @Override
    public View getActionView() {
        if (actionView != null) {
            return actionView;
        }
        // A provider-created view is cached in actionView, so onCreateActionView runs only until
        // it first returns non-null.
        if (actionProvider != null)
        {
            actionView = actionProvider.onCreateActionView(this);
            return actionView;
        }

        return null;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        // Detaching the listener stops the old provider from reporting visibility changes for this
        // item.
        if (this.actionProvider != null) {
            this.actionProvider.setVisibilityListener(null);
        }

        // Dropping the cached view makes getActionView ask the new provider for a fresh one.
        actionView = null;
        this.actionProvider = actionProvider;
        if (actionProvider != null) {
            actionProvider.setVisibilityListener(new ActionProvider.VisibilityListener() {
                @Override
                public void onActionProviderVisibilityChanged(boolean isVisible) {
                    // Provider visibility changes reach the menu the same way as setVisible
                    // changes.
                    menu.onItemVisibleChanged(ActionMenuItem.this);
                }
            });
        }

        menu.onItemChanged(this);
        return this;
    }

    @Override
    public ActionProvider getActionProvider() {
        return actionProvider;
    }

    @Override
    public boolean expandActionView() {
        // Expanding and collapsing action views are not supported and always report false.
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return this;
    }

    /**
     * Triggers an action when the menu item has been selected.
     *
     * @return {@code true} if the action was performed; {@code false} otherwise
     */
    boolean invoke() {
        // Precedence is click listener, then owner, then intent, then action provider. A listener
        // that returns false leaves the click to the others. A missing activity for the intent is
        // logged and falls through to the provider.
        if (menuItemClickListener != null && menuItemClickListener.onMenuItemClick(this)) {
            return true;
        }

        // The owner is consulted only when the menu has one; an owner returning false passes the
        // click on.
        if (menu.getOwner() != null && menu.getOwner().onActionMenuItemSelected(this)) {
            return true;
        }

        if (intent != null) {
            try {
                menu.getContext().startActivity(intent);
                // Success is reported once startActivity returns without throwing.
                return true;
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "Can't find activity to handle intent; ignoring", e);
            }
        }

        if (actionProvider != null) {
            actionProvider.onPerformDefaultAction();
            // Any provider counts as handling the click, whatever its default action does.
            return true;
        }

        // Reached when no listener, owner, intent or provider handled the selection.
        return false;
    }
}
