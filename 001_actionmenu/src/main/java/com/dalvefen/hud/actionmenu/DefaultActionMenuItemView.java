/*
 * Default cell content for a menu item: an icon and title inflated from default_item. An empty
 * title hides the text and gives the icon the icon-only padding, and selection switches the title
 * between normal and selected text sizes.
 */
package com.dalvefen.hud.actionmenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * ItemView for a specific ActionMenuItem
 */
public class DefaultActionMenuItemView extends FrameLayout {
    protected ImageView icon;
    protected TextView title;

    /**
     * Constructor
     */
    public DefaultActionMenuItemView(Context context) {
        super(context, null, 0);

        setBackgroundResource(R.drawable.action_menu_item_background);

        LayoutInflater.from(context).inflate(R.layout.default_item, this, true);

        icon = findViewById(R.id.default_item_icon);
        title = findViewById(R.id.default_item_title);
    }

    /**
     * Sets the icon for the item
     */
    public void setIcon(Drawable drawable) {
        if (drawable != null) {
            // Shows a new Drawable built from the icon's constant state rather than the instance
            // passed in.
            icon.setImageDrawable(drawable.getConstantState().newDrawable());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the text for the title of the item
     */
    public void setTitle(CharSequence text) {
        title.setText(text);

        // A null or empty title hides the text view and uses the icon-only padding; any other
        // title shows it with the with-text padding.
        if (text != null && text.length() > 0) {
            title.setVisibility(View.VISIBLE);
            int padding = getResources().getDimensionPixelSize(R.dimen.action_menu_item_icon_padding_with_text);
            icon.setPadding(padding, padding, padding, padding);
        } else {
            title.setVisibility(View.GONE);
            int padding = getResources().getDimensionPixelSize(R.dimen.action_menu_item_icon_padding_icon_only);
            icon.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        int textSize = getResources().getDimensionPixelSize(
                selected ? R.dimen.action_menu_item_text_size_selected
                        : R.dimen.action_menu_item_text_size_normal);
        // The size is given in pixels because the dimension is read as a pixel size.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        // Icon and title mirror the enabled state so each can draw its disabled look.
        icon.setEnabled(enabled);
        title.setEnabled(enabled);
    }

}
