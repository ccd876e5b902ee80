package com.dalvefen.hud.actionmenu;

import static com.dalvefen.hud.actionmenu.MenuTestSupport.bar;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.popup;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.press;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pressInMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MenuTestSupport.HudApp.class)
public class ActionMenuActivityTest {

    public static class DemoActivity extends ActionMenuActivity {
        final List<Integer> selected = new ArrayList<>();
        MenuItem toggle;

        @Override
        protected boolean onCreateActionMenu(Menu menu) {
            super.onCreateActionMenu(menu);
            menu.add(Menu.NONE, 1, 0, "Details");
            toggle = menu.add(Menu.NONE, 2, 1, "Wifi").setCheckable(true);
            return true;
        }

        @Override
        protected boolean onActionItemSelected(MenuItem item) {
            selected.add(item.getItemId());
            return super.onActionItemSelected(item);
        }
    }

    @Test
    public void enterOpensTheMenuWhoseItemsActWhenSelected() {
        DemoActivity activity = Robolectric.buildActivity(DemoActivity.class).setup().get();
        press(activity.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);

        assertTrue(popup().isShowing());
        assertEquals(3, bar().getCount());
        assertEquals(R.id.menu_item_back, bar().getItemIdAtPosition(0));
        assertEquals(0, bar().getSelectedItemPosition());

        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(List.of(1), activity.selected);

        pressInMenu(KeyEvent.KEYCODE_FORWARD_DEL);
        assertEquals(2, bar().getSelectedItemPosition());
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.toggle.isChecked());

        pressInMenu(KeyEvent.KEYCODE_DEL);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.isFinishing());
    }
}
