/*
 * Builds an action menu entry as a FrameLayout that inflates an icon and a title, tints the icon
 * from the theme, and resizes and re-pads both as content and selection change. setIcon,
 * setSelected and setTitle with non-empty text all end in applyTitlePadding, so the title's top
 * padding always follows the icon's current visibility. Text size and title padding both follow
 * the selected state, and the icon tint hides the icon while the row is selected.
 */
package com.dalvefen.hud.actionmenu;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class DefaultActionMenuItemView extends FrameLayout
{
    protected ImageView icon;
    protected TextView title;

    public DefaultActionMenuItemView(Context context)
    {
        super(context, null, 0);

        setBackgroundResource(R.drawable.action_menu_item_background);
        LayoutInflater.from(context).inflate(R.layout.default_item, this, true);

        icon = findViewById(R.id.default_item_icon);
        title = findViewById(R.id.default_item_title);

        // Colours are applied as a tint list, so the icon colour follows the view's enabled and
        // selected states without further calls.
        icon.setImageTintList(getIconTintColor(context));
    }

    public void setIcon(Drawable drawable) {
        if(drawable != null) {
            // The drawable is rebuilt from its constant state, so this ImageView holds its own
            // instance rather than the caller's object.
            icon.setImageDrawable(drawable.getConstantState().newDrawable());
            icon.setVisibility(VISIBLE);
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(GONE);
        }
        // Icon visibility has just changed, and the title's top padding depends on it.
        applyTitlePadding();
    }

    public void setTitle(CharSequence t) {
        title.setText(t);
        if (t != null && t.length() > 0) {
            title.setVisibility(VISIBLE);
            int padding = getResources().getDimensionPixelSize(R.dimen.action_menu_item_icon_padding_with_text);
            icon.setPadding(padding, padding, padding, padding);
            // Title padding is only refreshed when the title is shown; a GONE title takes no
            // space, so its padding is left as it is.
            applyTitlePadding();
        } else {
            title.setVisibility(GONE);
            int padding = getResources().getDimensionPixelSize(R.dimen.action_menu_item_icon_padding_icon_only);
            icon.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // A ViewGroup passes the selected state down to its children, so title.isSelected() in
        // applyTitlePadding sees the new value.
        super.setSelected(selected);

        int size = getResources().getDimensionPixelSize(selected ?
            R.dimen.action_menu_item_text_size_selected : R.dimen.action_menu_item_text_size_normal);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        applyTitlePadding();
    }

    private void applyTitlePadding()
    {
        // The padding is specified in dimensions, so we have to transform it to pixels.
        int padding = getResources().getDimensionPixelSize(title.isSelected() ?
            R.dimen.action_menu_item_text_padding_selected : R.dimen.action_menu_item_text_padding_normal);

        // If we have an icon, don't use padding for the top (let the icon's padding take care of this)
        title.setPadding(padding, icon.getVisibility() == VISIBLE ? 0 : padding, padding, padding);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        icon.setEnabled(enabled);
        title.setEnabled(enabled);
    }

    public static ColorStateList getIconTintColor(Context context) {
        TypedValue actionMenuColor = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.actionMenuColor, actionMenuColor, true);

        // State sets are matched in order, first match wins: a disabled item is dark gray, an
        // enabled and selected item is transparent (the icon vanishes), and the empty set catches
        // every other case with the theme's actionMenuColor.
        return new ColorStateList(
            new int[][] {
                new int [] {-android.R.attr.state_enabled},
                new int [] {android.R.attr.state_selected},
                new int [] {}
            },
            new int[] {
                context.getResources().getColor(R.color.hud_dark_gray),
                context.getResources().getColor(R.color.hud_transparent),
                actionMenuColor.data
            }
        );
    }
}
