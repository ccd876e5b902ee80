/*
 * Runs an action menu popup and its voice commands for a host that it reaches through Callback.
 * onCreate builds an ActionMenuBar inside a focusable, full-width PopupWindow. start and stop
 * reopen or close the popup, and remember across stop and saved state whether it was showing and
 * which position was selected. openActionMenu and invalidateActionMenu ask the host to create and
 * prepare the menu and show it only when some item is visible. While the popup shows, the phrases
 * of visible, enabled items are inserted into the speech client on background threads. A
 * VOICE_COMMAND broadcast that matches one of those phrases selects and invokes the item.
 */
package com.dalvefen.hud.actionmenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dalvefen.sdk.speechrecognitionservice.DalvefenSpeechClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ActionMenuDelegate
{
  /**
   * Debug logging is on for every build type other than user.
   */
  private static final boolean DEBUG = ! Build.TYPE.equals("user");
  private static final String TAG = "ActionMenuDelegate";
  
  // constants
  private static final String ACTION_MENU_SHOWING_TAG = "action_menu_showing";
  private static final String ACTION_MENU_SELECTION_TAG = "action_menu_selection";
  
  // member variables
  private Callback callback;
  private ActionMenuBar actionMenuBar;
  private PopupWindow actionPopupWindow;
  private ActionMenu actionMenu;
  private boolean started;
  private boolean wasShowing;
  /**
   * -1 means no saved selection. start clears both saved values after using them, so a later start
   * without a stop does not reuse them.
   */
  private int previousSelection = -1;
  private boolean showMenu;
  
  // speech recognition variables
  private boolean speechEnabled = true;
  private DalvefenSpeechClient speechClient;
  /**
   * Holds the phrases this delegate inserted, so uninstalling deletes only those. It is a
   * copy-on-write list because the receiver on the main thread reads it while worker threads add
   * to it and clear it.
   */
  private List<String> myPhrases = new CopyOnWriteArrayList<String>();
  /**
   * Bound to the Looper of the thread that constructs the delegate, which must therefore have one.
   */
  private Handler speechRefreshHandler = new Handler();
  
  ActionMenuDelegate(Callback callback)
  {
    if (callback == null)
    {
      throw new IllegalArgumentException("callback cannot be null");
    }
    this.callback = callback;
  }
  
  void onCreate(Bundle savedInstanceState)
  {
    // Passing this makes every adapter change schedule a speech refresh.
    actionMenuBar = new ActionMenuBar(callback.getContext(), this);
    actionMenuBar.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof ActionMenuItem)
        {
          callback.onActionItemFocused((ActionMenuItem)item);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent)
      {
        // nothing to do
      }
    });
    actionPopupWindow = new PopupWindow(actionMenuBar, ViewGroup.LayoutParams.MATCH_PARENT,
                                        callback.getResources().getDimensionPixelSize(R.dimen.action_menu_height), true)
    {
      @Override
      public void dismiss()
      {
        // For an always-shown menu, a dismiss while started and not finishing turns into the
        // host's back handling and the popup stays open. stop clears started before it closes the
        // popup, so that close goes through to super.dismiss.
        if (callback.alwaysShowActionMenu() && started && ! callback.isFinishing())
        {
          callback.onBackPressed();
        }
        else
        {
          callback.onActionMenuClosed();
          super.dismiss();
        }
      }
    };
    
    if (! callback.alwaysShowActionMenu())
    {
      actionPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    
    // Only restores state here; start acts on it.
    if (savedInstanceState != null)
    {
      wasShowing = savedInstanceState.getBoolean(ACTION_MENU_SHOWING_TAG);
      previousSelection = savedInstanceState.getInt(ACTION_MENU_SELECTION_TAG, -1);
    }
  }
  
  void setSpeechEnabled(boolean enable)
  {
    speechEnabled = enable;
  }
  
  void start()
  {
    started = true;
    
    // Reopens when the menu is always shown or was showing at the last stop, then restores the
    // saved position.
    if (callback.alwaysShowActionMenu() || wasShowing)
    {
      openActionMenu(false);
      if (previousSelection != -1)
      {
        actionMenuBar.setSelection(previousSelection, false);
      }
    }
    
    wasShowing = false;
    previousSelection = -1;
  }
  
  void stop()
  {
    started = false;
    // Captured before closing, because closing makes isShowing false. onSaveInstanceState writes
    // whatever stop last captured.
    wasShowing = actionPopupWindow.isShowing();
    previousSelection = actionMenuBar.getSelectedItemPosition();
    closeActionMenuInternal(false);
  }
  
  void onSaveInstanceState(Bundle outState)
  {
    outState.putBoolean(ACTION_MENU_SHOWING_TAG, wasShowing);
    outState.putInt(ACTION_MENU_SELECTION_TAG, previousSelection);
  }
  
  void onPause()
  {
    // isFinishing is true here, so the dismiss override closes the popup instead of calling
    // onBackPressed.
    if (callback.isFinishing())
    {
      // uninstall speech commands
      closeActionMenuInternal(false);
    }
  }
  
  void registerReceivers()
  {
    // install the broadcast receiver for speech recognition
    callback.getContext().registerReceiver(speechReceiver,
        new IntentFilter("com.dalvefen.action.VOICE_COMMAND"));
  }
  
  void unregisterReceivers()
  {
    callback.getContext().unregisterReceiver(speechReceiver);
  }
  
  /**
   * A checkable item toggles before the host sees it, so the host reads the new state. The host
   * gets the first chance to handle it, and the built-in back item falls back to onBackPressed.
   */
  boolean onActionMenuItemSelected(MenuItem item)
  {
    if (item.isCheckable())
    {
      item.setChecked(!item.isChecked());
    }
    if (callback.onActionItemSelected(item))
    {
      return true;
    }
    if (item.getItemId() == R.id.menu_item_back)
    {
      callback.onBackPressed();
      return true;
    }
    return false;
  }
  
  /**
   * While the popup shows, builds a fresh menu and runs create and prepare again. The popup closes
   * if either hook declines or no item is visible. Old phrases are removed first because the items
   * they came from are replaced. While hidden, only the menu is dropped, so the next open rebuilds
   * it.
   */
  void invalidateActionMenu()
  {
    if (actionPopupWindow.isShowing())
    {
      uninstallSpeechCommands();
      
      actionMenu = new ActionMenu(callback.getOwner());
      actionMenuBar.setActionMenu(actionMenu);
      
      if (! callback.onCreateActionMenu(actionMenu))
      {
        actionPopupWindow.dismiss();
        return;
      }
      
      if (! callback.onPrepareActionMenu(actionMenu))
      {
        actionPopupWindow.dismiss();
        return;
      }
      
      if (! actionMenu.hasVisibleItems())
      {
        actionPopupWindow.dismiss();
        return;
      }
      
      refreshSpeechCommands();
    }
    else
    {
      actionMenu = null;
    }
  }
  
  /**
   * Default create hook that adds the untitled back item, which onActionMenuItemSelected handles.
   */
  boolean onCreateActionMenu(Menu menu)
  {
    // add a back action
    MenuItem back = menu.add(Menu.NONE,
                             R.id.menu_item_back,
                             -1,
                             null); // no title
    back.setIcon(R.drawable.ic_back_navigation);
    
    return true;
  }
  
  void setCurrentMenuItem(MenuItem item, boolean animate)
  {
    if (actionMenu == null || ! actionPopupWindow.isShowing())
    {
      return;
    }
    // With visibleOnly true, the result is a position in the bar's visible list rather than a menu
    // index.
    int index = actionMenu.getItemIndex(item, true);
    if (index >= 0)
    {
      actionMenuBar.setSelection(index, animate);
    }
  }
  
  void setCurrentMenuIndex(int index, boolean animate)
  {
    if (actionMenu == null || ! actionPopupWindow.isShowing())
    {
      return;
    }
    // Indices outside the bar's current item range are ignored.
    if (index >= 0 && index < actionMenuBar.getCount())
    {
      actionMenuBar.setSelection(index, animate);
    }
  }
  
  int getCurrentMenuIndex()
  {
    if (actionMenu == null || ! actionPopupWindow.isShowing())
    {
      return -1;
    }
    return actionMenuBar.getSelectedItemPosition();
  }
  
  int getMenuItemIndex(MenuItem item, boolean visibleOnly)
  {
    return ((actionMenu == null)
             ? -1 : actionMenu.getItemIndex(item, visibleOnly));
  }
  
  void openActionMenu(boolean animate)
  {
    if (actionPopupWindow.isShowing())
    {
      return;
    }
    
    // The menu is built once and kept until it is invalidated, so showMenu keeps the last create
    // result. Prepare runs on every open.
    if (actionMenu == null)
    {
      actionMenu = new ActionMenu(callback.getOwner());
      actionMenuBar.setActionMenu(actionMenu);
      
      showMenu = callback.onCreateActionMenu(actionMenu);
    }
    if (! showMenu)
    {
      return;
    }
    
    if (! callback.onPrepareActionMenu(actionMenu))
    {
      return;
    }
    
    if (! actionMenu.hasVisibleItems())
    {
      return;
    }
    
    int defaultIndex = -1;
    // The default selection prefers the item with this id, turned into its visible position; an id
    // of 0 or less skips the lookup. For example, an id found at menu index 3 with index 1 hidden
    // gives position 2. Otherwise the host's default index is used.
    int defaultId = callback.getDefaultActionId();
    if (defaultId > 0)
    {
      for (int index = 0; index < actionMenu.size(); index++)
      {
        MenuItem item = actionMenu.getItem(index);
        if (item.getItemId() == defaultId)
        {
          defaultIndex = actionMenu.getItemIndex(item, true);
          break;
        }
      }
    }
    if (defaultIndex == -1)
    {
      defaultIndex = callback.getDefaultAction();
    }
    actionMenuBar.setSelection(defaultIndex, false);
    
    actionPopupWindow.setAnimationStyle(animate
                                        ? R.style.ActionMenuAnimationStyle
                                        : 0);
    actionPopupWindow.showAtLocation(callback.getParentView(),
                                     callback.getActionMenuGravity(),
                                     0, 0);
    
    // Comes after showing because both the refresh runnable and the installer need isShowing to be
    // true.
    refreshSpeechCommands();
  }
  
  void closeActionMenu(boolean animate)
  {
    // don't allow closing the menu if we always show it
    if (callback.alwaysShowActionMenu())
    {
      return;
    }
    
    closeActionMenuInternal(animate);
  }
  
  /**
   * Skips the always-show check; stop and onPause use it so the popup really closes.
   */
  private void closeActionMenuInternal(boolean animate)
  {
    actionPopupWindow.setAnimationStyle(animate
                                        ? R.style.ActionMenuAnimationStyle
                                        : 0);
    actionPopupWindow.dismiss();
    
    uninstallSpeechCommands();
  }
  
  boolean onKeyUp(int keyCode)
  {
    // These three keys always report the event as handled, even when the menu was already showing
    // or did not open.
    switch (keyCode)
    {
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
      case KeyEvent.KEYCODE_MENU:
        openActionMenu(true);
        return true;
    }
    return false;
  }
  
  private void installSpeechCommands()
  {
    // Each call starts a new thread. doInstallSpeechCommands and doUninstallSpeechCommands are
    // synchronized on the delegate, so these threads run one at a time.
    new Thread()
    {
      @Override
      public void run()
      {
        doInstallSpeechCommands();
      }
    }.start();
  }
  
  private synchronized void doInstallSpeechCommands()
  {
    if (! speechEnabled)
    {
      return;
    }
    
    DalvefenSpeechClient speechClient = getSpeechClient();
    if (speechClient == null)
    {
      return;
    }
    // Removes everything this delegate installed earlier, so repeated refreshes do not pile up
    // phrases.
    doUninstallSpeechCommands();
    
    // The main thread may replace or drop the menu meanwhile; a closed menu gets no phrases.
    ActionMenu menu = actionMenu;
    if (menu == null || ! actionPopupWindow.isShowing())
    {
      return;
    }
    
    List<String> phrases = speechClient.getPhrases();
    for (int i = 0; i < menu.size(); i++)
    {
      ActionMenuItem item = (ActionMenuItem) menu.getItem(i);
      if (! item.isVisible() || ! item.isEnabled())
      {
        continue;
      }
      
      CharSequence phrase = getSpeechPhrase(item);
      if (! TextUtils.isEmpty(phrase))
      {
        String phraseString = phrase.toString();
        // Phrases the client already knows are skipped and not recorded, so uninstalling never
        // deletes them. The rest are lowercased, and the receiver's myPhrases check compares
        // against that stored form.
        if (containsIgnoreSpaceAndCase(phrases, phraseString))
        {
          continue;
        }
        phraseString = phraseString.toLowerCase();
        
        if (DEBUG) Log.d(TAG, "inserting phrase: " + phraseString);
        try
        {
          // A phrase is recorded only after the client accepts it.
          speechClient.insertPhrase(phraseString);
          myPhrases.add(phraseString);
        }
        catch (Exception e)
        {
          Log.e(TAG, "error inserting phrase", e);
        }
      }
    }
  }
  
  private DalvefenSpeechClient getSpeechClient()
  {
    // Created on first use. The getPhrases call makes a client that fails at once count as
    // unavailable; the field stays null, so the next call tries again.
    if (speechClient == null)
    {
      try
      {
        speechClient = new DalvefenSpeechClient(callback.getActivity());
        speechClient.getPhrases();
      }
      catch (Exception e)
      {
        Log.e(TAG, "cannot create DalvefenSpeechClient", e);
        speechClient = null;
      }
    }
    return speechClient;
  }
  
  private static CharSequence getSpeechPhrase(ActionMenuItem item)
  {
    // The speech phrase falls back to the title when none is set.
    return (item.getSpeechPhrase() != null)
            ? item.getSpeechPhrase() : item.getTitle();
  }
  
  private static boolean containsIgnoreSpaceAndCase(List<String> items, String target)
  {
    // Both sides are trimmed and lowercased before comparing. A null list or target never matches.
    if (items == null || target == null)
    {
      return false;
    }
    for (String item : items)
    {
      item = item.trim().toLowerCase();
      target = target.trim().toLowerCase();
      if (item.equals(target))
      {
        return true;
      }
    }
    return false;
  }
  
  void refreshSpeechCommands()
  {
    // Debounces the refresh: calls within 100 ms of each other collapse into one install, which
    // runs only if the popup is still showing.
    speechRefreshHandler.removeCallbacks(refreshSpeechCommandsRunnable);
    speechRefreshHandler.postDelayed(refreshSpeechCommandsRunnable, 100);
  }
  
  private Runnable refreshSpeechCommandsRunnable = new Runnable()
  {
    public void run()
    {
      if (actionPopupWindow.isShowing())
      {
        installSpeechCommands();
      }
    }
  };
  
  private void uninstallSpeechCommands()
  {
    // Runs on its own thread, one at a time with installs through the shared lock.
    new Thread()
    {
      @Override
      public void run()
      {
        doUninstallSpeechCommands();
      }
    }.start();
  }
  
  private synchronized void doUninstallSpeechCommands()
  {
    // Every recorded phrase is tried, and the list is cleared even if the client is unavailable or
    // a delete fails.
    DalvefenSpeechClient speechClient = getSpeechClient();
    if (speechClient != null)
    {
      for (String phrase : myPhrases)
      {
        if (DEBUG) Log.d(TAG, "deleting phrase: " + phrase);
        try
        {
          speechClient.deletePhrase(phrase);
        }
        catch (Exception e)
        {
          Log.e(TAG, "error deleting phrase", e);
        }
      }
    }
    myPhrases.clear();
  }
  
  private BroadcastReceiver speechReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (! "com.dalvefen.action.VOICE_COMMAND".equals(intent.getAction()))
      {
        return; // not a VOICE_COMMAND
      }
      String phrase = intent.getStringExtra("phrase");
      if (phrase == null)
      {
        return;
      }
      // Underscores in the recognized phrase become spaces before matching.
      phrase = phrase.replace('_', ' ');
      if (DEBUG) Log.d(TAG, "phrase detected: " + phrase);
      
      // check if we installed this one
      if (! myPhrases.contains(phrase))
      {
        return;
      }
      
      // do we have a menu?
      if (actionMenu == null)
      {
        return;
      }
      
      // The first visible, enabled item whose phrase matches, ignoring case, is selected in the
      // bar and then invoked.
      for (int i = 0; i < actionMenu.size(); i++)
      {
        ActionMenuItem item = (ActionMenuItem) actionMenu.getItem(i);
        if (! item.isVisible() || ! item.isEnabled())
        {
          continue;
        }
        CharSequence itemPhrase = getSpeechPhrase(item);
        if (itemPhrase != null && phrase.equalsIgnoreCase(itemPhrase.toString()))
        {
          actionMenuBar.setSelectedItem(item);
          item.invoke();
          break;
        }
      }
    }
  };
  
  /**
   * Host hooks. getOwner supplies the menu owner, which also gets the first look at key events in
   * the bar.
   */
  interface Callback
  {
    Context getContext();
    Resources getResources();
    boolean onCreateActionMenu(Menu menu);
    boolean onPrepareActionMenu(Menu menu);
    boolean alwaysShowActionMenu();
    int getDefaultAction();
    int getDefaultActionId();
    int getActionMenuGravity();
    ActionMenu.ActionMenuOwner getOwner();
    void onActionItemFocused(MenuItem item);
    boolean onActionItemSelected(MenuItem item);
    void onBackPressed();
    void onActionMenuClosed();
    boolean isFinishing();
    View getParentView();
    Activity getActivity();
  }
}
