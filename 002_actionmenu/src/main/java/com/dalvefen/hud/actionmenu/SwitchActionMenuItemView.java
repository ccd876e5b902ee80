/*
 * Builds a toggle entry as a FrameLayout that inflates a Switch and a title, following the same
 * padding and sizing rules as the icon row. Title text decides the Switch padding, and the
 * selected state decides the title's text size and padding. The title's top padding is always 0,
 * since the Switch sits above it. setChecked only moves the Switch and tells no menu item or
 * listener.
 */
package com.dalvefen.hud.actionmenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class SwitchActionMenuItemView extends FrameLayout
{
    protected Switch mSwitch;
    protected TextView mTitle;

    public SwitchActionMenuItemView(Context context)
    {
        super(context, null, 0);

        setBackgroundResource(R.drawable.action_menu_item_background);
        LayoutInflater.from(context).inflate(R.layout.action_menu_switch_item, this, true);

        mSwitch = findViewById(R.id.default_item_switch);
        mTitle = findViewById(R.id.default_item_title);
    }

    public void setTitle(CharSequence t) {
        mTitle.setText(t);
        if (t != null && t.length() > 0) {
            mTitle.setVisibility(VISIBLE);
            int padding = getResources().getDimensionPixelSize(R.dimen.action_menu_item_icon_padding_with_text);
            // The Switch padding stands in for icon padding: a smaller or larger value depending
            // on whether a title is shown.
            mSwitch.setPadding(padding, padding, padding, padding);
        } else {
            mTitle.setVisibility(GONE);
            int padding = getResources().getDimensionPixelSize(R.dimen.action_menu_item_icon_padding_icon_only);
            mSwitch.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        int size = getResources().getDimensionPixelSize(selected ?
            R.dimen.action_menu_item_text_size_selected : R.dimen.action_menu_item_text_size_normal);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);

        // The padding is specified in dimensions, so we have to transform it to pixels.
        int padding = getResources().getDimensionPixelSize(selected ?
            R.dimen.action_menu_item_text_padding_selected : R.dimen.action_menu_item_text_padding_normal);
        // Unlike the icon row, the top padding here is fixed at 0 whatever the Switch state.
        mTitle.setPadding(padding, 0, padding, padding);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // The Switch and title are each passed the state, so both show the disabled look, not just
        // the container.
        super.setEnabled(enabled);
        mSwitch.setEnabled(enabled);
        mTitle.setEnabled(enabled);
    }

    public void setChecked(boolean isChecked){
        // This is display state only; the owning item's checked flag has to be set separately.
        mSwitch.setChecked(isChecked);
    }
}
