/*
 * Keeps the items an owner adds in one list sorted by order, and tells a single optional listener
 * whenever the view showing them must redraw. The package-private hooks split changes in two:
 * onItemChanged forwards one item's update, and onItemVisibleChanged refreshes everything because
 * visible positions shift. getItemIndex turns an item into a position among all items or visible
 * ones only. Apart from adding, removing, finding and counting, the Menu operations do nothing and
 * return null, 0 or false.
 */
package com.dalvefen.hud.actionmenu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The Menu that an owner fills in onCreateActionMenu and an ActionMenuBar shows.
 * Items are kept sorted by order, equal orders in the order added. Groups, shortcuts,
 * sub-menus and qwerty mode are accepted and ignored, as in ActionMenuItem.
 */
public class ActionMenu implements Menu
{
    /**
     * The activity or fragment that owns the menu.
     */
    public interface ActionMenuOwner
    {
        Context getContext();

        boolean onActionMenuItemSelected(MenuItem item);

        boolean dispatchKeyEvent(KeyEvent event);
    }

    /**
     * Told of changes to the items, so that the view showing them can refresh.
     */
    public interface Listener
    {
        void onItemUpdated(ActionMenuItem item);

        void onRefreshItems();
    }

    /**
     * May be null; getContext then returns null, and add with a resource title cannot resolve its
     * string.
     */
    private ActionMenuOwner owner;
    private Listener listener;
    /**
     * Sorted ascending by getOrder, with ties kept in insertion order. getItem and getItemIndex(…,
     * false) use these positions, hidden items included.
     */
    private List<ActionMenuItem> items = new ArrayList<ActionMenuItem>();

    public ActionMenu(ActionMenuOwner owner)
    {
        this.owner = owner;
    }

    public ActionMenuOwner getOwner()
    {
        return this.owner;
    }

    public Context getContext()
    {
        return (this.owner != null) ? this.owner.getContext() : null;
    }

    public void setListener(Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Used for a change that leaves the list's shape alone, so only that item is redrawn. The
     * change is dropped when no listener is set.
     */
    void onItemChanged(ActionMenuItem item)
    {
        if (this.listener != null)
        {
            this.listener.onItemUpdated(item);
        }
    }

    /**
     * A visibility change alters which positions the bar shows, so the whole list is refreshed
     * rather than one item.
     */
    void onItemVisibleChanged(ActionMenuItem item)
    {
        refresh();
    }

    private void refresh()
    {
        if (this.listener != null)
        {
            this.listener.onRefreshItems();
        }
    }

    /**
     * Return the item's position among all items, or among the visible items only.
     *
     * @return the position, or -1 if the item is not in this menu
     */
    public int getItemIndex(MenuItem item, boolean visibleOnly)
    {
        // The counter advances only past items that count, so a hidden item before the target does
        // not shift it. For [back, details hidden, wifi], wifi gives 1 with visibleOnly and 2
        // without. The target is matched by identity, even when hidden.
        int index = 0;
        for (ActionMenuItem i : this.items)
        {
            if (i == item)
            {
                return index;
            }
            if (!visibleOnly || i.isVisible())
            {
                index++;
            }
        }
        return -1;
    }

    @Override
    public MenuItem add(CharSequence title)
    {
        return add(Menu.NONE, Menu.NONE, Menu.NONE, title);
    }

    @Override
    public MenuItem add(int titleRes)
    {
        return add(Menu.NONE, Menu.NONE, Menu.NONE, titleRes);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes)
    {
        // Resolves the string through the owner's context, so this overload needs an owner.
        return add(groupId, itemId, order, getContext().getString(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title)
    {
        // The group id is not stored; only the id, the order and the title reach the item.
        ActionMenuItem item = new ActionMenuItem(this, itemId, order, title);
        int position = 0;
        // Skips every item whose order is less than or equal to the new one, so the item lands
        // after existing equals. Adding Details(0), Back(-1) and then Wifi(0) gives Back, Details,
        // Wifi.
        while (position < this.items.size() && this.items.get(position).getOrder() <= order)
        {
            position++;
        }
        this.items.add(position, item);
        // Positions after the insertion point have moved, so the listener refreshes all items.
        refresh();
        return item;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title)
    {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int titleRes)
    {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title)
    {
        return null;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes)
    {
        return null;
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller,
                                Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems)
    {
        return 0;
    }

    @Override
    public void removeItem(int id)
    {
        // Removes only the first item with this id and stops; an unknown id changes nothing and
        // sends no refresh.
        for (int i = 0; i < this.items.size(); i++)
        {
            if (this.items.get(i).getItemId() == id)
            {
                this.items.remove(i);
                refresh();
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId)
    {
    }

    @Override
    public void clear()
    {
        // Refreshes even when the list was already empty.
        this.items.clear();
        refresh();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive)
    {
    }

    @Override
    public void setGroupVisible(int group, boolean visible)
    {
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled)
    {
    }

    @Override
    public boolean hasVisibleItems()
    {
        // Stops at the first visible item; an empty menu reports false.
        for (ActionMenuItem item : this.items)
        {
            if (item.isVisible())
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id)
    {
        // Returns the first item with the id in list order, or null when none has it.
        for (ActionMenuItem item : this.items)
        {
            if (item.getItemId() == id)
            {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size()
    {
        return this.items.size();
    }

    @Override
    public MenuItem getItem(int index)
    {
        // Indexes the full list, hidden items included; an index out of range throws from the
        // ArrayList.
        return this.items.get(index);
    }

    @Override
    public void close()
    {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags)
    {
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags)
    {
        return false;
    }

    @Override
    public void setQwertyMode(boolean isQwerty)
    {
    }
}
