package com.dalvefen.hud.actionmenu;

import android.view.MenuItem;

public class MenuItemHelper {
    
    /**
     * Set the speech phrase for an {@link ActionMenuItem}.
     */
    public static void setSpeechPhrase(MenuItem menuItem, CharSequence speechPhrase) {
        // Items that are not an ActionMenuItem, or null, are silently left unchanged.
        if (menuItem instanceof ActionMenuItem) {
            ((ActionMenuItem) menuItem).setSpeechPhrase(speechPhrase);
        }
    }

}
