/*
 * Checks the look of the two item views inside an activity themed through HudApp. The tests cover
 * title size and padding in the normal and selected states, icon visibility and top padding with
 * and without a title, and the icon tint per view state. They also check the switch view's title
 * and checked state. Expected sizes come from dimension resources, and expected colors mostly from
 * color resources, so the tests follow those resources.
 */
package com.dalvefen.hud.actionmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.dalvefen.hud.resources.DynamicThemeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MenuTestSupport.HudApp.class)
public class ItemViewsTest {

    /**
     * A concrete DynamicThemeActivity that Robolectric can build; the tints checked below depend
     * on the theme it ends up with.
     */
    public static class ThemedActivity extends DynamicThemeActivity {
    }

    /**
     * State sets for ColorStateList lookups. A negative attribute means the state is absent, so
     * DISABLED matches a view that is not enabled.
     */
    private static final int[] DISABLED = {-android.R.attr.state_enabled};
    private static final int[] SELECTED = {android.R.attr.state_enabled, android.R.attr.state_selected};
    private static final int[] NORMAL = {android.R.attr.state_enabled};

    private static Activity themed() {
        return Robolectric.buildActivity(ThemedActivity.class).setup().get();
    }

    @Test
    public void titlesNeverSelectedOrSelectedAndLeftHaveTheNormalLook() {
        Activity activity = themed();
        float normalSize = activity.getResources().getDimensionPixelSize(R.dimen.action_menu_item_text_size_normal);
        int normalPadding = activity.getResources().getDimensionPixelSize(R.dimen.action_menu_item_text_padding_normal);
        DefaultActionMenuItemView view = new DefaultActionMenuItemView(activity);
        assertEquals(normalSize, view.title.getTextSize(), 0.5f);
        // Selecting and then deselecting must bring back the normal size, not keep the selected
        // one.
        view.setSelected(true);
        view.setSelected(false);
        assertEquals(normalSize, view.title.getTextSize(), 0.5f);

        SwitchActionMenuItemView switchView = new SwitchActionMenuItemView(activity);
        assertEquals(normalSize, switchView.mTitle.getTextSize(), 0.5f);
        assertEquals(normalPadding, switchView.mTitle.getPaddingLeft());
        // The switch view's title gets normal side padding but no top padding.
        assertEquals(0, switchView.mTitle.getPaddingTop());
    }

    @Test
    public void theDefaultViewShowsIconAndTitleAndSizesThemBySelection() {
        Activity activity = themed();
        DefaultActionMenuItemView view = new DefaultActionMenuItemView(activity);
        view.setIcon(activity.getDrawable(R.drawable.ic_back_navigation));
        view.setTitle("Details");
        assertEquals(View.VISIBLE, view.icon.getVisibility());
        assertEquals(View.VISIBLE, view.title.getVisibility());
        int withText = activity.getResources().getDimensionPixelSize(R.dimen.action_menu_item_icon_padding_with_text);
        assertEquals(withText, view.icon.getPaddingTop());

        view.setSelected(true);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.action_menu_item_text_size_selected),
                view.title.getTextSize(), 0.5f);
        assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.action_menu_item_text_padding_selected),
                view.title.getPaddingLeft());

        // An empty string counts as no title: the title hides and the icon takes its icon-only
        // padding.
        view.setTitle("");
        assertEquals(View.GONE, view.title.getVisibility());
        int iconOnly = activity.getResources().getDimensionPixelSize(R.dimen.action_menu_item_icon_padding_icon_only);
        assertEquals(iconOnly, view.icon.getPaddingTop());
        view.setIcon(null);
        assertEquals(View.GONE, view.icon.getVisibility());
    }

    @Test
    public void theIconIsTintedByStateFromTheThemesActionMenuColor() {
        Activity activity = themed();
        // The tint is taken from a view built in the themed activity, so it reflects that theme's
        // action menu color.
        ColorStateList tint = new DefaultActionMenuItemView(activity).icon.getImageTintList();
        assertEquals(Color.WHITE, tint.getColorForState(NORMAL, 0));
        assertEquals(activity.getColor(R.color.hud_transparent), tint.getColorForState(SELECTED, 0));
        assertEquals(activity.getColor(R.color.hud_dark_gray), tint.getColorForState(DISABLED, 0));

        // getIconTintColor reads from whatever context it is given; wrapping the activity in
        // HudTheme_Light yields a normal tint different from the white above.
        ColorStateList light = DefaultActionMenuItemView.getIconTintColor(
                new ContextThemeWrapper(activity, R.style.HudTheme_Light));
        assertEquals(0xFF202020, light.getColorForState(NORMAL, 0));
    }

    @Test
    public void theSwitchViewShowsTitleAndCheckedState() {
        SwitchActionMenuItemView view = new SwitchActionMenuItemView(themed());
        view.setTitle("Wifi");
        view.setChecked(true);
        assertEquals("Wifi", view.mTitle.getText().toString());
        assertTrue(view.mSwitch.isChecked());
    }
}
