/*
 * Turns the bundle from the starting intent into the key/value rows that the DetailsActivity base
 * shows, sorted by key.
 */
package com.dalvefen.hud.example;

import android.os.Bundle;
import android.util.Pair;

import com.dalvefen.hud.resources.DetailsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Shows the entries of the bundle it was started with, by key.
 */
public class ExampleDetailsActivity extends DetailsActivity {

    @Override
    protected List<Pair<String, String>> getKeyValuePairs() {
        Bundle details = getIntent().getBundleExtra(EXTRA_DETAILS_BUNDLE);
        if (details == null) {
            // Null is passed on when the activity is started without the extra.
            return null;
        }
        List<Pair<String, String>> pairs = new ArrayList<>();
        // The TreeSet sorts the keys, so "Support" comes before "Version" whatever order the
        // bundle keeps.
        for (String key : new TreeSet<>(details.keySet())) {
            pairs.add(Pair.create(key, details.getString(key)));
        }
        return pairs;
    }
}
