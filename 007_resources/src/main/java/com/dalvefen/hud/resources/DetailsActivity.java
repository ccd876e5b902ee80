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
 * This is a class for the details card for one of the menu bundle options.<br> 
 * Other activities can extend this class and display 
 * various key-value pairs. <br>
 * There is an extra implemented to allow for bundle data to be passed as an extra in the
 * corresponding intent.
 */
public abstract class DetailsActivity extends DynamicThemeActivity {

    private static String TAG = DetailsActivity.class.getSimpleName();
    public static final String EXTRA_DETAILS_BUNDLE = "com.dalvefen.hud.resources.EXTRA_DETAILS_BUNDLE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.details_card);
        // getKeyValuePairs() runs inside this onCreate, so fields a subclass sets after its own
        // call to super.onCreate() are not yet set here. The dynamic theme is already applied by
        // super.onCreate(), so the rows inflate with it.
        inflateDetailsCard(getDetailsKeySet(getKeyValuePairs()));
    }

    /**
     * In order to add information to the details card, you need to implement this method<br>
     * return a list of Pair key-value objects where each pair is a row element in
     * the details card.
     * @return return a list of pairs strings which will be parsed into the key-value pairs of the details card.
     */
    protected abstract List<Pair<String, String>> getKeyValuePairs();

    private LinkedHashMap<String, String> getDetailsKeySet(
            List<Pair<String, String>> pairs) {
        // LinkedHashMap keeps the rows in list order. A repeated key keeps its first position but
        // shows the last value. A null list gives an empty card.
        LinkedHashMap<String, String> keys = new LinkedHashMap<String, String>();

        if (pairs != null) {
            for (Pair<String, String> pair : pairs) {
                keys.put(pair.first, pair.second);
            }
        } else {
            Log.w(TAG, "Pairs list is empty");
        }

        return keys;
    }

    private void inflateDetailsCard(LinkedHashMap<String, String> map) {

        LayoutInflater layoutInflater = getLayoutInflater();

        TableLayout tableLayout = this
                .findViewById(R.id.details_card_table);

        for (String key : map.keySet()) {

            // The row is inflated without a parent, so its root layout attributes are dropped and
            // the TableLayout supplies default row params.
            TableRow row = (TableRow) layoutInflater.inflate(
                    R.layout.details_card_row, null);

            TextView labelView = row
                    .findViewById(R.id.details_card_row_label);
            TextView valueView = row
                    .findViewById(R.id.details_card_row_value);

            labelView.setText(key + ":");
            valueView.setText(map.get(key));
            tableLayout.addView(row);
        }
    }

    /**
     * Call this method to display an activity that extends the details activity class<br>
     * to show a details card
     * @param context The current context of the activity that you would like to display the details card
     * @param activityClass The class that you would like to display the details card of
     * @param extras A bundle containing information that you would like to display in the details card
     */
    public static void showDetailsSetting(Context context, Class activityClass, Bundle extras) {
 
        Intent intent = new Intent(context, activityClass);
        if (extras != null) {
            // With null extras, the started activity finds no EXTRA_DETAILS_BUNDLE.
            intent.putExtra(EXTRA_DETAILS_BUNDLE, extras);
        }
        context.startActivity(intent);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Center and Enter close the card on key release, and the event is consumed.
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            finish();
            return true;
        default:
            return super.onKeyUp(keyCode, event);
        }
    }
    
}
