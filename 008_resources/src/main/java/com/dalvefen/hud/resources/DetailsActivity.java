package com.dalvefen.hud.resources;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * This activity class is used to show details about various items (User license agreement, OSS licenses, support and more)
 *
 * Derived child classes should implement the getKeyValuePairs() method
 *
 * Rows can have any number of fields in together with their respective values.
 */
public abstract class DetailsActivity extends DynamicThemeActivity {

    /**
     * Key for the Details bundle extra that will be used in case Bundle is passed to showDetailsSetting() method
     */
    public static final String EXTRA_DETAILS_BUNDLE = "com.dalvefen.hud.resources.EXTRA_DETAILS_BUNDLE";
    private static final String TAG = DetailsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set after super.onCreate so the layout inflates with the theme DynamicThemeActivity
        // applied.
        setContentView(R.layout.details_card);
        // getKeyValuePairs runs inside this onCreate, so a subclass must not depend on state it
        // sets after calling super.onCreate.
        LinkedHashMap<String, String> details = getDetailsKeySet(getKeyValuePairs());
        inflateDetailsCard(details);
    }

    /**
     * Returns a list of String key and String values that will be used as details to be shown on the activity
     *
     * @return list of details in String Key, Value format that will be shown on the activity
     */
    protected abstract List<Pair<String,String>> getKeyValuePairs();

    // Extracts the details set from the input pair values
    private LinkedHashMap<String, String> getDetailsKeySet(List<Pair<String,String>> pairs) {
        // A LinkedHashMap keeps the rows in list order. A repeated key keeps its first position
        // but takes the last value, so only one row shows for it. A null list gives an empty map
        // and no rows.
        LinkedHashMap<String, String> detailsSet = new LinkedHashMap<>();

        if (pairs != null) {
            for(Pair<String,String> pair : pairs) {
                detailsSet.put(pair.first, pair.second);
            }
        } else {
            Log.w(TAG, "Pairs list is empty");
        }

        return detailsSet;
    }

    // Inflates the details card according to the details set provided in the function parameters
    private void inflateDetailsCard(LinkedHashMap<String, String> detailsKeySet) {
        LayoutInflater inflater = this.getLayoutInflater();

        TableLayout tableLayout = findViewById(R.id.details_card_table);

        for(String key : detailsKeySet.keySet()) {
            // Inflated without a parent, so the row root's layout_ attributes are dropped and
            // addView supplies TableLayout's default params.
            TableRow newRow = (TableRow)inflater.inflate(R.layout.details_card_row, null);

            TextView rowLabel = newRow.findViewById(R.id.details_card_row_label);
            TextView rowValue = newRow.findViewById(R.id.details_card_row_value);

            // A label shows as "Name:", and a null value leaves the value cell empty.
            rowLabel.setText(key + ":");
            rowValue.setText(detailsKeySet.get(key));

            tableLayout.addView(newRow);
        }
    }

    /**
     * Used to start a DetailsActivity and pass the extras argument to it as bundle extra
     *
     * @param context used to start the details activity
     * @param activityClass the derived DetailsActivity class to be started
     * @param extras bundle that will be passed to DetailsActivity derived class
     */
    public static void showDetailsSetting(Context context, Class activityClass, Bundle extras) {
        Intent intent = new Intent(context, activityClass);

        if (extras!= null) {
            // The whole bundle is nested under one key, not merged into the intent extras, so the
            // started activity reads it with getBundleExtra(EXTRA_DETAILS_BUNDLE). Null extras add
            // nothing.
            intent.putExtra(EXTRA_DETAILS_BUNDLE, extras);
        }

        context.startActivity(intent);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            // Enter or D-pad center closes the screen; other keys, back included, get the default
            // handling.
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                finish();
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
