/*
 * Shows the visible items of an ActionMenu as a horizontal Gallery strip: each item gets a square
 * cell, and the selected cell is drawn larger. setActionMenu makes the bar the menu's listener,
 * and every refresh or item update goes through the inner adapter, which copies the menu's visible
 * items and notifies its observers. When a delegate is given, that notification also schedules a
 * speech-command refresh. Clicks invoke enabled ActionMenuItem entries. Key events other than
 * D-pad left, right, center and Enter go to the menu owner before the Gallery sees them.
 */
package com.dalvefen.hud.actionmenu;

import android.content.Context;
import android.database.DataSetObserver;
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

public class ActionMenuBar
extends Gallery
implements ActionMenu.Listener
{
  public ActionMenuBar(Context context)
  {
    this(context, null);
  }
  
  /**
   * Alpha 1.0 keeps unselected cells from being faded. The adapter is set before any menu exists,
   * so it stays empty until setActionMenu calls refresh.
   */
  public ActionMenuBar(Context context, final ActionMenuDelegate delegate)
  {
    super(context, null, 0);
    setUnselectedAlpha(1.0f);
    setGravity(Gravity.CENTER_VERTICAL);
    
    adapter = new ActionMenuAdapter();
    setAdapter(adapter);
    
    if (delegate != null)
    {
      // The observer fires on every refresh and every item update, so the speech phrases follow
      // the visible item list. delegate.refreshSpeechCommands debounces these repeated calls.
      adapter.registerDataSetObserver(new DataSetObserver()
      {
        @Override
        public void onChanged()
        {
          delegate.refreshSpeechCommands();
        }
      });
    }
    
    setOnItemClickListener(new OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // Adapter entries are MenuItem, so only ActionMenuItem entries can be invoked. A disabled
        // item swallows the click without any effect.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof ActionMenuItem)
        {
          ActionMenuItem menuItem = (ActionMenuItem)item;
          if (! menuItem.isEnabled())
          {
            return;
          }
          menuItem.invoke();
        }
      }
    });
  }
  
  /**
   * The previous menu's listener is removed before the bar attaches to the new menu, so only one
   * menu drives the bar. Passing null clears the listener and refreshes the adapter to an empty
   * list.
   */
  public void setActionMenu(ActionMenu actionMenu)
  {
    if (this.actionMenu != null)
    {
      this.actionMenu.setListener(null);
    }
    
    this.actionMenu = actionMenu;
    
    if (this.actionMenu != null)
    {
      this.actionMenu.setListener(this);
    }
    
    onRefreshItems();
  }
  
  /**
   * Matches by reference against the adapter's visible list, so an item that is hidden or belongs
   * to another menu leaves the selection unchanged. The selection is made without animation.
   */
  void setSelectedItem(MenuItem item)
  {
    for (int i = 0; i < adapter.getCount(); i++)
    {
      if (adapter.getItem(i) == item)
      {
        setSelection(i, false);
        break;
      }
    }
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // first, give the owner a chance to handle the message
    boolean allowOwnerToConsume = true;
    // These four keys stay with the Gallery so it can move between items and fire clicks. Any
    // other key goes first to the owner and falls through to the Gallery only if the owner does
    // not consume it or no menu is set.
    switch (event.getKeyCode())
    {
      case KeyEvent.KEYCODE_DPAD_LEFT:
      case KeyEvent.KEYCODE_DPAD_RIGHT:
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
        allowOwnerToConsume = false;
        break;
    }
    if (allowOwnerToConsume && actionMenu != null && actionMenu.getOwner().dispatchKeyEvent(event))
    {
      return true;
    }
    
    // dispatch the event to this view
    return super.dispatchKeyEvent(event);
  }
  
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    boolean ret;
    // DEL jumps to the first item and FORWARD_DEL to the last one, both animated. All other keys
    // keep the Gallery's handling.
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_DEL:
        setSelection(0, true);
        ret = true;
        break;
      case KeyEvent.KEYCODE_FORWARD_DEL:
        setSelection(adapter.getCount()-1, true);
        ret = true;
        break;
      default:
        ret = super.onKeyUp(keyCode, event);
        break;
    }
    return ret;
  }
  
  /**
   * An item update only redraws the current list. A visibility change needs onRefreshItems to
   * rebuild the list.
   */
  @Override
  public void onItemUpdated(ActionMenuItem item)
  {
    adapter.notifyDataSetChanged();
  }
  
  @Override
  public void onRefreshItems()
  {
    adapter.refresh();
  }
  
  // member variables
  private ActionMenuAdapter adapter;
  private ActionMenu actionMenu;
  
  // contained classes
  private class ActionMenuAdapter
  extends BaseAdapter
  {
    /**
     * Snapshot of the menu's visible items in menu order; getCount, getItem and getItemId all
     * index into it. Positions can differ from menu indices: with menu items 0 to 3 and item 1
     * hidden, the list holds items 0, 2, 3, so menu item 2 sits at position 1.
     */
    private List<MenuItem> items = new ArrayList<MenuItem>();
    
    private void refresh()
    {
      items.clear();
      if (actionMenu != null)
      {
        for (int i = 0; i < actionMenu.size(); i++)
        {
          MenuItem item = actionMenu.getItem(i);
          if (item.isVisible())
          {
            items.add(item);
          }
        }
      }
      notifyDataSetChanged();
    }
    
    @Override
    public int getCount()
    {
      return items.size();
    }

    @Override
    public MenuItem getItem(int position)
    {
      return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return items.get(position).getItemId();
    }

    /**
     * Picks one of three presentations: the item's own action view, a switch built for checkable
     * items, or the default icon-and-title view. A newly built switch is stored as the item's
     * action view, so later calls for that item take the first branch and only update its checked
     * state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      ItemView itemView;
      if (convertView == null)
      {
        itemView = new ItemView(getContext());
      }
      else
      {
        itemView = (ItemView) convertView;
      }
      final MenuItem item = getItem(position);
      final View actionView = item.getActionView();
      if (actionView != null)
      {
        itemView.setActionView(actionView);
        
        if (actionView instanceof SwitchActionMenuItemView)
        {
          // update the checked state after the view's layout is processed
          actionView.post(new Runnable()
          {
            @Override
            public void run()
            {
              ((SwitchActionMenuItemView) actionView).setChecked(item.isChecked());
            }
          });
        }
      }
      else if (item.isCheckable())
      {
        SwitchActionMenuItemView switchView = new SwitchActionMenuItemView(getContext());
        switchView.setTitle(item.getTitle());
        switchView.setChecked(item.isChecked());
        itemView.setActionView(switchView);
        item.setActionView(switchView);
      }
      else
      {
        itemView.setIcon(item.getIcon());
        itemView.setTitle(item.getTitle());
      }
      // Applied last so the enabled state reaches whichever child view the branches above
      // installed.
      itemView.setEnabled(item.isEnabled());
      return itemView;
    }
  }
  
  /**
   * Gallery cell that holds either an outside action view or a lazily created
   * DefaultActionMenuItemView, never both at once.
   */
  private static class ItemView
  extends FrameLayout
  {
    private View actionView;
    private DefaultActionMenuItemView defaultItemView;
    
    public ItemView(Context context)
    {
      super(context, null, 0);
      int size = getResources().getDimensionPixelSize(R.dimen.action_menu_item_size_normal);
      setLayoutParams(new Gallery.LayoutParams(size, size));
    }
    
    /**
     * Only records the view, which is attached in onAttachedToWindow. Clearing defaultItemView
     * makes a later setIcon or setTitle build the default view again.
     */
    public void setActionView(View view)
    {
      actionView = view;
      defaultItemView = null;
    }
    
    @Override
    protected void onAttachedToWindow()
    {
      super.onAttachedToWindow();
      // An action view can move between recycled cells. It is detached from its current parent
      // first because a View can have only one parent, and addView would otherwise throw.
      if (actionView != null)
      {
        removeAllViews();
        if (actionView.getParent() != null)
        {
          ((ViewGroup)actionView.getParent()).removeView(actionView);
        }
        addView(actionView);
        // Selection and enabled state set earlier could not reach the view before it was added
        // here, so they are copied now.
        actionView.setSelected(isSelected());
        actionView.setEnabled(isEnabled());
      }
    }
    
    public void setIcon(Drawable icon)
    {
      checkDefaultItemView();
      defaultItemView.setIcon(icon);
    }
    
    public void setTitle(CharSequence title)
    {
      checkDefaultItemView();
      defaultItemView.setTitle(title);
    }
    
    /**
     * Creates the default view only once per cell. If the cell held an action view, that view is
     * dropped and the cell returns to icon and title.
     */
    private void checkDefaultItemView()
    {
      if (defaultItemView == null)
      {
        removeAllViews();
        actionView = null;
        defaultItemView = new DefaultActionMenuItemView(getContext());
        addView(defaultItemView);
      }
    }
    
    @Override
    public void setSelected(boolean selected)
    {
      super.setSelected(selected);
      
      // Selected cells use the larger selected dimension and others the normal one. The layout
      // params are changed in place, and requestLayout is called only outside a layout pass.
      int size = getResources().getDimensionPixelSize(
                  selected ? R.dimen.action_menu_item_size_selected
                           : R.dimen.action_menu_item_size_normal);
      getLayoutParams().width = size;
      getLayoutParams().height = size;
      
      if (! isInLayout())
      {
        requestLayout();
      }
    }
    
    /**
     * Forwards the state to whichever child is current, the action view first.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
      super.setEnabled(enabled);
      if (actionView != null)
      {
        actionView.setEnabled(enabled);
      }
      else if (defaultItemView != null)
      {
        defaultItemView.setEnabled(enabled);
      }
    }
  }
}
