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

/**
 * This is the menu item returned by ActionMenu
 */
class ActionMenuItem implements MenuItem
{
    private static final String TAG = "ActionMenuItem";

    private ActionMenu menu;
    private int id;
    private MenuItem.OnMenuItemClickListener menuItemClickListener;

    private int order;
    private CharSequence title;
    private CharSequence speechPhrase; // speech phrase used for speech commands
    private Drawable icon;
    private int iconRes;
    private Intent intent;
    private boolean enabled = true;
    private boolean visible = true;

    private boolean checkable = false;
    private boolean checked = false;

    // Local ActionProvider
    private ActionProvider actionProvider;
    // Local View as provided by developer
    private View actionView;

    /**
     * Create ActionMenuItem Item
     *
     * @param am    The owning menu
     * @param id    The item id
     * @param order The order index
     * @param title The item title
     */
    ActionMenuItem(ActionMenu am, int id, int order, CharSequence title)
    {
        this.menu = am;
        this.id = id;
        this.order = order;
        this.title = title;
    }

    /**
     * Return MenuItem's ID
     *
     * @return item id
     */
    @Override
    public int getItemId()
    {
        return this.id;
    }

    @Override
    public int getGroupId()
    {
        // Groups are not supported, so every item reports group 0.
        return 0;
    }

    @Override
    public int getOrder()
    {
        return this.order;
    }

    /**
     * Set menu item's title
     *
     * @param title New menu item title
     * @return MenuItem for chaining
     */
    @Override
    public MenuItem setTitle(CharSequence title)
    {
        this.title = title;
        this.menu.onItemChanged(this);
        return this;
    }

    /**
     * Set menu item's title by resource ID
     *
     * @param id The new title item ID
     * @return MenuItem for chaining
     */
    @Override
    public MenuItem setTitle(int id)
    {
        // The resource is resolved with the menu's Context and goes through
        // setTitle(CharSequence), so the menu is still notified.
        return this.setTitle(this.menu.getContext().getString(id));
    }

    /**
     * Return current menu item's title.
     *
     * @return Item title
     */
    @Override
    public CharSequence getTitle()
    {
        return this.title;
    }

    /**
     * Set condensed title.  This is unused in ActionMenuItem.
     *
     * @param title New title
     */
    @Override
    public MenuItem setTitleCondensed(CharSequence title)
    {
        return this;
    }

    /**
     * Retun Item Title.  This is the same as getTitle as condensed
     * title is not used in ActionMenuItem.
     *
     * @return item title
     */
    @Override
    public CharSequence getTitleCondensed()
    {
        return getTitle();
    }

    /*
     * ActionMenuItem specific
     */
    void setSpeechPhrase(CharSequence speech)
    {
        this.speechPhrase = speech;
        this.menu.onItemChanged(this);
    }

    CharSequence getSpeechPhrase()
    {
        return this.speechPhrase;
    }

    /**
     * Set MenuItem icon using Drawable.
     *
     * @param icon Drawable to use for menu icon
     * @return MenuItem for chaining
     */
    @Override
    public MenuItem setIcon(Drawable icon)
    {
        // Clearing the resource ID matters because getIcon() falls back to it when the Drawable is
        // null. Without this, setIcon(null) would bring back an older resource icon.
        this.iconRes = 0;
        this.icon = icon;
        this.menu.onItemChanged(this);
        return this;
    }

    /**
     * Set MenuItem icon using a resource ID
     *
     * @param iconRes Resource ID of icon to load
     * @return MenuItem for chaining
     */
    @Override
    public MenuItem setIcon(int iconRes)
    {
        // The cached Drawable has to be dropped, because getIcon() returns it before it looks at
        // the resource ID, so the new resource would otherwise never be shown.
        this.icon = null;
        this.iconRes = iconRes;
        this.menu.onItemChanged(this);
        return this;
    }

    /**
     * Fetch MenuItem icon
     *
     * @return MenuItem icon or null if not set
     */
    @Override
    public Drawable getIcon()
    {
        if (this.icon != null)
        {
            return this.icon;
        }
        // The resource is loaded lazily on first request. Once loaded, the Drawable is cached and
        // the ID reset to 0, so it loads only once. With no Context, null is returned and the ID
        // is kept so a later call can retry.
        if (this.iconRes != 0)
        {
            Context c = this.menu.getContext();
            if(c != null) {
                this.icon = c.getDrawable(this.iconRes);
                this.iconRes = 0;
                return this.icon;
            }
        }
        return null;
    }

    public MenuItem setIntent(Intent intent)
    {
        // Unlike most setters, this does not call onItemChanged.
        this.intent = intent;
        return this;
    }

    public Intent getIntent()
    {
        return this.intent;
    }

    public MenuItem setShortcut(char numericChar, char alphaChar)
    {
        return this;
    }

    public MenuItem setNumericShortcut(char numericChar)
    {
        return this;
    }

    public char getNumericShortcut()
    {
        return 0;
    }

    public MenuItem setAlphabeticShortcut(char alphaChar)
    {
        return this;
    }

    public char getAlphabeticShortcut()
    {
        return 0;
    }

    @Override
    public MenuItem setCheckable(boolean checkable)
    {
        // The menu is not notified here. Only a change in the checked state notifies it.
        this.checkable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable()
    {
        return this.checkable;
    }

    @Override
    public MenuItem setChecked(boolean checked)
    {
        // Listeners hear only about a real change. Setting the same value again does not call
        // onItemChanged.
        if (this.checked != checked)
        {
            this.checked = checked;
            this.menu.onItemChanged(this);
        }
        return this;
    }

    @Override
    public boolean isChecked()
    {
        return this.checked;
    }

    /**
     * Set menu item's visibility
     *
     * @param visible TRUE to set visible, FALSE to set invisible
     * @return MenuItem for chaining
     */
    @Override
    public MenuItem setVisible(boolean visible)
    {
        // The flag is taken before the assignment. Visibility changes go to onItemVisibleChanged,
        // not onItemChanged.
        boolean doNotify = this.visible != visible;
        this.visible = visible;
        if(doNotify) {
            this.menu.onItemVisibleChanged(this);
        }
        return this;
    }

    /**
     * Return menu item visibility status.  By default, the item
     * is visible, unless changed by setVisible(...).
     *
     * If the menu item is using an ActionProvider and that ActionProvider
     * provides its own visibility determination, this also includes the
     * visibility as determined by ActionProvider.
     *
     * @return TRUE if item is visible, FALSE otherwise
     */
    @Override
    public boolean isVisible()
    {
        // Both flags must be true when the provider decides visibility, so setVisible(false) still
        // hides the item whatever the provider says.
        if( actionProvider != null && actionProvider.overridesItemVisibility() )
        {
            return this.visible && actionProvider.isVisible();
        }
        return this.visible;
    }

    @Override
    public MenuItem setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        this.menu.onItemChanged(this);
        return this;
    }

    @Override
    public boolean isEnabled()
    {
        return this.enabled;
    }

    @Override
    public boolean hasSubMenu()
    {
        return false;
    }

    @Override
    public SubMenu getSubMenu()
    {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener clickListener)
    {
        this.menuItemClickListener = clickListener;
        return this;
    }

    public MenuItem.OnMenuItemClickListener getOnMenuItemClickListener()
    {
        return this.menuItemClickListener;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo()
    {
        return null;
    }

    @Override
    public void setShowAsAction(int actionEnum)
    {

    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum)
    {
        return this;
    }

    @Override
    public MenuItem setActionView(View view)
    {
        // Clear provided ActionProvider if setting directly
        // View
        this.actionView = view;
        this.actionProvider = null;

        // If the view has no ID of its own and we have an ID,
        // give it the item ID.
        if( view != null && view.getId() == View.NO_ID && id > 0 )
        {
            view.setId(id);
        }

        this.menu.onItemChanged(this);
        return this;
    }

    @Override
    public MenuItem setActionView(int resId)
    {
        Context context = this.menu.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The throwaway LinearLayout only lets the layout's XML layout params resolve. Because
        // attachToRoot is false, the inflated view is not added to it.
        this.setActionView(inflater.inflate(resId, new LinearLayout(context), false));
        return this;
    }

    @Override
    public View getActionView()
    {
        // Developer provided View, return it
        if( this.actionView != null )
        {
            return this.actionView;
        }

        // ActionProvider provided View, generate
        // and return it
        if( this.actionProvider != null )
        {
            // The view made by the provider is cached, so later calls return the same instance.
            // setActionProvider clears it so a new provider builds its own.
            this.actionView = this.actionProvider.onCreateActionView(this);
            return this.actionView;
        }

        // Nothing is provided
        return null;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider)
    {
        if( this.actionProvider != null )
        {
            // The old provider's listener is detached so its visibility changes no longer reach
            // this menu.
            this.actionProvider.setVisibilityListener(null);
        }

        // ActionProvider and ActionView are exclusive,
        // so clear the provided ActionView as our
        // ActionProvider is being set.
        this.actionView = null;

        // Save the ActionProvider
        this.actionProvider = actionProvider;

        // Enable provider events if we have a valid
        // ActionProvider
        if( actionProvider != null )
        {
            actionProvider.setVisibilityListener(new ActionProvider.VisibilityListener()
            {
                @Override
                public void onActionProviderVisibilityChanged(boolean isVisible)
                {
                    // Only the menu is told here. The current visibility is worked out again in
                    // isVisible(), which combines both flags.
                    ActionMenuItem.this.menu.onItemVisibleChanged(ActionMenuItem.this);
                }
            });
        }

        this.menu.onItemChanged(this);
        return this;
    }

    @Override
    public ActionProvider getActionProvider()
    {
        return this.actionProvider;
    }

    @Override
    public boolean expandActionView()
    {
        return false;
    }

    @Override
    public boolean collapseActionView()
    {
        return false;
    }

    @Override
    public boolean isActionViewExpanded()
    {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener)
    {
        return this;
    }

    /**
     * Invoke this item as a results of a selection.
     * An attempt is made to invoke components based on
     * action selection order:
     * 1. Use menu item's OnMenuItemClickListener if set
     * 2. Use menu owner's onActionMenuItemSelected() if set
     * 3. Use attached Intent, if set
     * 4. Use ActionProvider's onPerformDefaultAction()
     *    if a provider is set.
     *
     * If no item is found to handle the click, item ignores it.
     *
     * @return TRUE if item was invoked, FALSE if no action was taken
     */
    boolean invoke()
    {
        // First, attempt to invoke item's OnMenuItemClickListener if set
        // (a listener that returns false leaves the click to the later fallbacks)
        if ((this.menuItemClickListener != null) &&
                this.menuItemClickListener.onMenuItemClick(this))
        {
            return true;
        }

        // Second, if our owner menu has an owner, attempt to pass
        // the item to it
        if ((this.menu.getOwner() != null) &&
                this.menu.getOwner().onActionMenuItemSelected(this))
        {
            return true;
        }

        // Third, attempt to invoke the intent if set
        if (this.intent != null)
        {
            try
            {
                // Only ActivityNotFoundException is caught. It is logged and handling moves on to
                // the provider. Any other exception thrown by startActivity propagates.
                this.menu.getContext().startActivity(this.intent);
                return true;
            }
            catch (ActivityNotFoundException e)
            {
                Log.e(TAG, "Can't find activity to handle intent; ignoring", e);
            }
        }

        // Lastly, if an ActionProvider exists, invoke the default action
        if( this.actionProvider != null )
        {
            // This counts as handled whatever the provider does.
            this.actionProvider.onPerformDefaultAction();
            return true;
        }

        return false;
    }
}
