/*
 * Shows the visible items of an ActionMenu as a horizontal Gallery strip and invokes an item when
 * it is clicked, unless it is disabled. setActionMenu moves the listener from the old menu to the
 * new one and rebuilds the adapter's item list; the ActionMenu.Listener callbacks onItemUpdated
 * and onRefreshItems then redraw or rebuild the strip. Keys other than left, right, center and
 * enter go first to the menu owner's dispatchKeyEvent. Each cell is an ItemView holding either an
 * action view, a generated switch view for checkable items, or a default icon-and-title view, and
 * it grows when selected.
 */
package com.dalvefen.hud.actionmenu;

import android.animation.Animator;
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
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

/**
* Action Menu Bar View; contains gestures and key event logic.
*/
public class ActionMenuBar extends Gallery implements ActionMenu.Listener {

    private ActionMenuAdapter adapter;
    private ActionMenu actionMenu;

    public ActionMenuBar(Context context) {
        super(context, null, 0);

        // Unselected items stay fully opaque; the selection is shown by ItemView's larger size
        // instead of by fading.
        setUnselectedAlpha(1.0f);
        setGravity(Gravity.CENTER_VERTICAL);

        this.adapter = new ActionMenuAdapter();
        setAdapter(adapter);

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof ActionMenuItem) {
                    ActionMenuItem actionItem = (ActionMenuItem) item;

                    // A click on a disabled item is swallowed, so nothing is invoked.
                    if (!actionItem.isEnabled()) {
                        return;
                    }
                    actionItem.invoke();
                }
            }
        });
    }

    public void setActionMenu(ActionMenu actionMenu) {
        // Detaches the old menu first so that it no longer notifies this bar after being replaced.
        if (this.actionMenu != null) {
            this.actionMenu.setListener(null);
        }
        this.actionMenu = actionMenu;
        if (this.actionMenu != null) {
            this.actionMenu.setListener(this);
        }

        // Runs even when the menu is null, which leaves the strip empty.
        onRefreshItems();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Navigation and select keys stay with the bar; the menu owner may consume all others first.
        boolean retargetEverythingElse = true;
        switch(event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                retargetEverythingElse = false;
                break;
            default:
                break;
        }

        // When no menu is set, every key goes straight to the Gallery. If the owner consumes a
        // key, the Gallery never sees it.
        if (retargetEverythingElse && actionMenu != null && actionMenu.getOwner().dispatchKeyEvent(event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;
        switch(keyCode) {
        case KeyEvent.KEYCODE_DEL:
            // DEL jumps with animation to the first item and FORWARD_DEL to the last.
            setSelection(0, true);
            handled = true;
            break;
        case KeyEvent.KEYCODE_FORWARD_DEL:
            setSelection(adapter.getCount() - 1, true);
            handled = true;
            break;
        default:
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onItemUpdated(ActionMenuItem item) {
        // Only redraws the existing list; an item whose visibility changed is not added or removed
        // until onRefreshItems runs.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshItems() {
        adapter.refresh();
    }

    private class ActionMenuAdapter extends BaseAdapter {

        private List<MenuItem> items = new ArrayList<MenuItem>();

        /**
         * Rebuilds a list of the visible items only, so adapter positions are visible-only
         * indices. For example, items A (visible), B (hidden) and C (visible) give position 0 for
         * A and position 1 for C, which matches getItemIndex(item, true) as used by the owners.
         */
        private void refresh() {
            // Clear current items.
            items.clear();

            // Add visible items from the current ActionMenu, maintaining the order.
            if (actionMenu != null) {
                for (int i = 0; i < actionMenu.size(); i++) {
                    MenuItem menuItem = actionMenu.getItem(i);
                    if (menuItem.isVisible()) {
                        items.add(menuItem);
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
            // The menu item's id doubles as the adapter's item id.
            return items.get(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast is sound because this adapter only ever creates ItemView cells.
            final ItemView itemView = (convertView == null) ? new ItemView(getContext()) : (ItemView) convertView;

            final MenuItem item = getItem(position);

            View actionView = item.getActionView();
            // An explicit action view takes priority, then a checkable item gets a switch, and any
            // other item gets an icon and a title.
            if (actionView != null) {
                itemView.setActionView(actionView);
            } else if (item.isCheckable()) {
                // Built at most once per checkable item: because it is stored as the item's action
                // view below, later getView calls take the first branch and reuse it.
                final SwitchActionMenuItemView switchActionMenuItemView = new SwitchActionMenuItemView(getContext());
                switchActionMenuItemView.setTitle(item.getTitle());
                switchActionMenuItemView.setChecked(item.isChecked());
                final Switch switchWidget = switchActionMenuItemView.findViewById(R.id.default_item_switch);
                // Running the switch's view animation flips the switch at the start and writes the
                // new state back to the item at the end; the owners' onActionItemSelected starts
                // that animation.
                switchWidget.animate().setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        switchWidget.toggle();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        item.setChecked(switchWidget.isChecked());
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                itemView.setActionView(switchActionMenuItemView);
                // Keep the switch view on the item so selecting it can animate the switch.
                item.setActionView(switchActionMenuItemView);
            } else {
                itemView.setIcon(item.getIcon());
                itemView.setTitle(item.getTitle());
            }

            // Set after the content is chosen, so that ItemView.setEnabled relays to the current
            // child.
            itemView.setEnabled(item.isEnabled());

            return itemView;
        }

    }

    private static class ItemView extends FrameLayout {

        private View actionView;

        private DefaultActionMenuItemView defaultItemView;

        public ItemView(Context context) {
            super(context, null, 0);

            int dimensionPix = getResources().getDimensionPixelSize(R.dimen.action_menu_item_size_normal);
            setLayoutParams(new Gallery.LayoutParams(dimensionPix, dimensionPix));
        }

        /**
         * Only records the view; it is added in onAttachedToWindow. Clearing defaultItemView makes
         * a later setIcon or setTitle build a fresh default view.
         */
        public void setActionView(View actionView) {
            this.actionView = actionView;
            defaultItemView = null;
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();

            if (actionView != null) {
                removeAllViews();
                // A view can have only one parent, and a reused action view may still sit in
                // another cell; addView would throw otherwise.
                if (actionView.getParent() != null) {
                    ((ViewGroup) actionView.getParent()).removeView(actionView);
                }
                addView(actionView);
                // Copies state that may have been set on the cell before this child was added.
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
         * Creates the default view lazily. Clearing actionView here makes setEnabled relay to the
         * default view.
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

            // Resizes the cell in place between the normal and selected dimensions, starting from
            // the normal size set in the constructor.
            int itemSize = getResources().getDimensionPixelSize(selected
                    ? R.dimen.action_menu_item_size_selected
                    : R.dimen.action_menu_item_size_normal);
            getLayoutParams().width = itemSize;
            getLayoutParams().height = itemSize;

            // Outside a layout pass, the size change needs a new layout to take effect.
            if (!this.isInLayout()) {
                requestLayout();
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            // If there's an action view, relay to it.
            if (actionView != null) {
                actionView.setEnabled(enabled);
            } else if (defaultItemView != null) {
                defaultItemView.setEnabled(enabled);
            }
        }

    }

}
