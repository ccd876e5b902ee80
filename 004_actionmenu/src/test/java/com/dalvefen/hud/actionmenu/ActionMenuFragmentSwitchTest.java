/*
 * Checks that choosing a checkable item in an open action menu flips its checked state. It reuses
 * DemoFragment and Host from ActionMenuFragmentTest, so the menu holds the base class's entry
 * followed by Details and the checkable Wifi item.
 */
package com.dalvefen.hud.actionmenu;

import static com.dalvefen.hud.actionmenu.MenuTestSupport.pressInMenu;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pump;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.dalvefen.hud.actionmenu.ActionMenuFragmentTest.DemoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MenuTestSupport.HudApp.class)
public class ActionMenuFragmentSwitchTest {

    @Test
    public void selectingACheckableItemTogglesItsSwitchThroughTheAnimation() {
        DemoFragment fragment = ActionMenuFragmentTest.host(DemoFragment.class).get().fragment();
        fragment.openActionMenu();
        pump();
        // The test expects FORWARD_DEL to leave the selection on the checkable Wifi item, so the
        // centre press toggles it.
        pressInMenu(KeyEvent.KEYCODE_FORWARD_DEL);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(fragment.toggle.isChecked());
    }
}
