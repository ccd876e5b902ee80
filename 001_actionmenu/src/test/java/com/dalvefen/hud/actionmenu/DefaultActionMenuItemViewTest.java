/*
 * Checks under Robolectric that DefaultActionMenuItemView shows or hides its icon and title as
 * each is set or cleared, and that selection changes the title's size. The expected sizes and
 * paddings are read from the activity's dimension resources, so the test tracks whatever values
 * those resources define.
 */
package com.dalvefen.hud.actionmenu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefaultActionMenuItemViewTest {

    @Test
    public void showsIconAndTitleAndSizesTheTitleBySelection() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultActionMenuItemView view = new DefaultActionMenuItemView(activity);
        view.setIcon(activity.getDrawable(R.drawable.ic_back_navigation));
        view.setTitle("Details");
        assertEquals(View.VISIBLE, view.icon.getVisibility());
        assertEquals(View.VISIBLE, view.title.getVisibility());

        // Selection switches the title to the selected text size. The 0.5f tolerance covers the
        // gap between the float text size and the whole-pixel value that getDimensionPixelSize
        // returns.
        view.setSelected(true);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.action_menu_item_text_size_selected),
                view.title.getTextSize(), 0.5f);

        // A null title hides the title view and moves the icon to its icon-only top padding.
        view.setTitle(null);
        assertEquals(View.GONE, view.title.getVisibility());
        int iconOnly = activity.getResources().getDimensionPixelSize(R.dimen.action_menu_item_icon_padding_icon_only);
        assertEquals(iconOnly, view.icon.getPaddingTop());
        view.setIcon(null);
        assertEquals(View.GONE, view.icon.getVisibility());
    }
}
