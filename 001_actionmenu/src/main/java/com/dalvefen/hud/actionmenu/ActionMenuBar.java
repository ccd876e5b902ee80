/*
 * Shows the visible items of an ActionMenu as a horizontal Gallery, one cell per position, with
 * the selected cell drawn larger. setActionMenu registers the bar as the menu's listener; the
 * Listener callbacks then rebuild or redraw through ActionMenuAdapter. The adapter copies visible
 * items into its own list. ItemView holds either the item's action view, a switch view created for
 * checkable items, or a DefaultActionMenuItemView with icon and title. Clicks invoke enabled
 * ActionMenuItems, and keys other than left, right, center and enter are offered first to the
 * menu's owner.
 */
package com.dalvefen.hud.actionmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal class used for drawing the window for the action menu
 */
public class ActionMenuBar extends Gallery implements ActionMenu.Listener {

    private ActionMenu actionMenu;
    private ActionMenuAdapter adapter;

    /**
     * One Gallery cell. The default view and the action view exclude each other: setting one
     * clears the other.
     */
    private static class ItemView extends FrameLayout {
        private DefaultActionMenuItemView defaultItemView;

        private View actionView;

        /**
         * Starts at the normal size. setSelected switches between the normal and selected sizes.
         */
        public ItemView(Context context) {
            super(context, null, 0);
            int normalSize = getResources().getDimensionPixelSize(R.dimen.action_menu_item_size_normal);
            setLayoutParams(new Gallery.LayoutParams(normalSize, normalSize));
        }

        /**
         * Only stores the view. It is placed into the cell on the next onAttachedToWindow.
         */
        public void setActionView(View view) {
            this.actionView = view;
            this.defaultItemView = null;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            // A view may have only one parent, so the action view is removed from any earlier cell
            // before it is added. The cell's selected and enabled state is then copied onto it.
            if (actionView != null) {
                removeAllViews();
                if (actionView.getParent() != null) {
                    ((ViewGroup)actionView.getParent()).removeView(actionView);
                }
                addView(actionView);
                actionView.setSelected(isSelected());
                actionView.setEnabled(isEnabled());
            }
        }

        public void setIcon(Drawable icon) {
            checkDefaultItemView();
            defaultItemView.setIcon(icon);
        }

        public void setTitle(CharSequence title) {
            checkDefaultItemView();
            defaultItemView.setTitle(title);
        }

        /**
         * Builds the default view on the first setIcon or setTitle after construction or
         * setActionView; later calls reuse it.
         */
        private void checkDefaultItemView() {
            if (defaultItemView == null) {
                removeAllViews();
                actionView = null;
                defaultItemView = new DefaultActionMenuItemView(getContext());
                addView(defaultItemView);
            }
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);

            // Resizes the cell by editing its layout params in place. requestLayout is skipped
            // while a layout pass is already running.
            int itemSize = getResources().getDimensionPixelSize(
                    selected ? R.dimen.action_menu_item_size_selected : R.dimen.action_menu_item_size_normal);
            getLayoutParams().width = itemSize;
            getLayoutParams().height = itemSize;
            if (!isInLayout()) {
                requestLayout();
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);

            // The enabled state goes to whichever content view is current.
            if (actionView != null) {
                actionView.setEnabled(enabled);
            } else if (defaultItemView != null) {
                defaultItemView.setEnabled(enabled);
            }
        }
    }

    private class ActionMenuAdapter extends BaseAdapter {

        /**
         * Visible items of actionMenu, in menu order. Indexes in this list are the bar's
         * positions.
         */
        private List<MenuItem> items = new ArrayList<MenuItem>();

        /**
         * Rebuilds the list from scratch; a null menu leaves the bar empty.
         */
        private void refresh() {
            items.clear();

            if (actionMenu != null) {
                for (int i = 0; i < actionMenu.size(); i += 1) {
                    MenuItem item = actionMenu.getItem(i);
                    if (item.isVisible()) {
                        items.add(item);
                    }
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public MenuItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells can be cast because this adapter creates every cell as an ItemView.
            ItemView itemView = (ItemView) convertView;
            if (itemView == null) {
                itemView = new ItemView(getContext());
            }

            MenuItem item = getItem(position);

            View actionView = item.getActionView();
            if (actionView != null) {
                itemView.setActionView(actionView);
            } else {
                // A checkable item without its own action view gets a new switch view. The view is
                // stored back on the item, so later getView calls and selection handlers reach the
                // same view through getActionView().
                if (item.isCheckable()) {
                    SwitchActionMenuItemView switchItemView = new SwitchActionMenuItemView(getContext());
                    switchItemView.setTitle(item.getTitle());
                    switchItemView.setChecked(item.isChecked());
                    itemView.setActionView(switchItemView);
                    item.setActionView(switchItemView);
                } else {
                    itemView.setIcon(item.getIcon());
                    itemView.setTitle(item.getTitle());
                }
            }

            itemView.setEnabled(item.isEnabled());

            return itemView;
        }
    }

    /** Constructor */
    public ActionMenuBar(Context context) {
        super(context, null, 0);

        // Alpha 1.0 keeps unselected cells fully opaque.
        setUnselectedAlpha(1.0f);
        setGravity(Gravity.CENTER_VERTICAL);
        adapter = new ActionMenuAdapter();
        setAdapter(adapter);
        // Only enabled ActionMenuItems are invoked; clicks on disabled ones are ignored.
        setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof ActionMenuItem) {
                    ActionMenuItem actionItem = (ActionMenuItem) item;
                    if (actionItem.isEnabled()) {
                        actionItem.invoke();
                    }
                }

            }
        });
    }

    /**
     * Sets the menu to pull the options from
     */
    public void setActionMenu(ActionMenu menu) {
        // Unhooks the old menu so its later changes no longer reach this bar, then refreshes for
        // the new menu. A null menu gives an empty bar.
        if (actionMenu != null) {
            actionMenu.setListener(null);
        }

        this.actionMenu = menu;

        if (actionMenu != null) {
            actionMenu.setListener(this);
        }

        onRefreshItems();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Left, right, center and enter stay with the gallery for navigation. Every other key is
        // first offered to the owner of the menu, if one is set.
        boolean allowOwnerToConsume = true;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            allowOwnerToConsume = false;
            break;
        }

        // If the owner consumes the event, the gallery never sees it.
        if (allowOwnerToConsume && actionMenu != null && actionMenu.getOwner().dispatchKeyEvent(event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
        // Delete jumps to the first item and forward delete to the last, with smooth scrolling;
        // with 4 items, forward delete selects position 3.
        case KeyEvent.KEYCODE_DEL:
            setSelection(0, true);
            break;

        case KeyEvent.KEYCODE_FORWARD_DEL:
            setSelection(adapter.getCount() - 1, true);
            break;

        default:
            handled = super.onKeyUp(keyCode, event);
            break;
        }
        return handled;
    }

    // ActionMenu.Listener
    @Override
    public void onItemUpdated(ActionMenuItem item) {
        // Only redraws the cells and keeps the item list, so visibility changes need
        // onRefreshItems.
        adapter.notifyDataSetChanged();
    }

    // ActionMenu.Listener
    @Override
    public void onRefreshItems() {
        adapter.refresh();
    }

}
