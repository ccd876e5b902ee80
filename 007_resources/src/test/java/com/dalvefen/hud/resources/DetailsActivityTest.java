/*
 * Checks DetailsActivity end to end. A plain activity calls showDetailsSetting, the intent it
 * starts is replayed into AboutDetails, and the pairs that AboutDetails returns are read back from
 * the rows of details_card_table. Each row holds the key in column 0 and the value in column 1.
 */
package com.dalvefen.hud.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = DynamicThemeTest.App.class)
public class DetailsActivityTest {

    /** Shows the key/value pairs of the bundle it was started with, as an app would. */
    public static class AboutDetails extends DetailsActivity {
        @Override
        protected List<Pair<String, String>> getKeyValuePairs() {
            Bundle details = getIntent().getBundleExtra(EXTRA_DETAILS_BUNDLE);
            // A missing bundle yields null, which the second test expects to leave the table
            // empty.
            if (details == null) {
                return null;
            }
            // The array alternates key and value, so it must have an even length: an odd one runs
            // past its end at flat[i + 1].
            String[] flat = details.getStringArray("pairs");
            List<Pair<String, String>> pairs = new ArrayList<>();
            for (int i = 0; i < flat.length; i += 2) {
                pairs.add(Pair.create(flat[i], flat[i + 1]));
            }
            return pairs;
        }
    }

    private static Activity startDetails(Bundle bundle) {
        // A separate launcher activity is needed because showDetailsSetting takes the activity
        // that starts the details screen.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        DetailsActivity.showDetailsSetting(launcher, AboutDetails.class, bundle);
        // Robolectric records the started intent instead of launching it, so the test checks its
        // target class and builds the activity from it.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AboutDetails.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AboutDetails.class, started).setup().get();
    }

    private static String row(Activity details, int index, int column) {
        TableLayout table = details.findViewById(R.id.details_card_table);
        return ((TextView) ((TableRow) table.getChildAt(index)).getChildAt(column)).getText().toString();
    }

    /**
     * Sends a full down/up pair, so the activity sees whichever half it acts on.
     */
    private static void keyUp(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void theStartedScreenShowsTheBundlesPairsInOrderAndEnterClosesIt() {
        Bundle bundle = new Bundle();
        // Version appears twice. The test expects a single row for it, kept at its first position
        // and holding the last value, 2.7.
        bundle.putStringArray("pairs", new String[] {"Version", "2.6", "Support", "help desk", "Version", "2.7"});
        Activity details = startDetails(bundle);

        TableLayout table = details.findViewById(R.id.details_card_table);
        assertEquals(2, table.getChildCount());
        // Keys are shown with a trailing colon added.
        assertEquals("Version:", row(details, 0, 0));
        assertEquals("2.7", row(details, 0, 1));
        assertEquals("Support:", row(details, 1, 0));
        assertEquals("help desk", row(details, 1, 1));

        // A key other than ENTER must not close the screen.
        keyUp(details, KeyEvent.KEYCODE_A);
        assertFalse(details.isFinishing());
        keyUp(details, KeyEvent.KEYCODE_ENTER);
        assertTrue(details.isFinishing());
    }

    @Test
    public void withoutABundleNoExtraIsSentAndTheTableStaysEmpty() {
        Activity details = startDetails(null);
        // A null bundle is not put into the intent at all.
        assertFalse(details.getIntent().hasExtra(DetailsActivity.EXTRA_DETAILS_BUNDLE));
        assertEquals(0, ((TableLayout) details.findViewById(R.id.details_card_table)).getChildCount());
    }
}
