/*
 * Checks that DynamicThemeApplication follows the device's display-mode broadcast and that
 * opted-in DynamicThemeActivity subclasses are recreated in the matching theme. Each test sends
 * the intent built by displayMode and idles the main looper so the receiver and any recreation
 * run. It then reads the actionMenuColor attribute from the activity's theme to tell which theme
 * is applied. Stopped activities wait for their next start, and activities whose useDynamicTheme
 * returns false keep their own theme.
 */
package com.dalvefen.hud.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DynamicThemeTest.App.class)
public class DynamicThemeTest {

    public static class App extends DynamicThemeApplication {
    }

    /**
     * Uses the default opt-in, so this is the activity expected to be recreated.
     */
    public static class Themed extends DynamicThemeActivity {
    }

    /** Keeps the theme it sets itself. */
    public static class Fixed extends DynamicThemeActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // setTheme comes before super.onCreate so this theme is in place before the base class
            // runs.
            setTheme(R.style.HudTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        protected boolean useDynamicTheme() {
            // Opts out, so a light-mode broadcast must leave this activity and its colour
            // unchanged.
            return false;
        }
    }

    /** The device's display mode extra, as far as the library reads it. */
    static class DisplayMode implements Parcelable {
        /**
         * The only state it carries; written to the parcel and returned by toString.
         */
        final String name;

        DisplayMode(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
        }
    }

    static Intent displayMode(String mode) {
        Intent intent = new Intent("com.dalvefen.intent.action.UI_DISPLAY_MODE");
        // A null mode gives an intent without the extra, which must read as not light mode.
        return mode == null ? intent : intent.putExtra("com.dalvefen.intent.extra.UI_DISPLAY_MODE", new DisplayMode(mode));
    }

    private static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    private static void broadcast(String mode) {
        app().sendBroadcast(displayMode(mode));
        // Idling the main looper delivers the broadcast and runs any recreation it triggers before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int actionMenuColor(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.actionMenuColor, value, true);
        // The resolved colour value of the attribute in this activity's theme.
        return value.data;
    }

    @Test
    public void lightModeRecreatesStartedActivitiesInTheLightTheme() {
        ActivityController<Themed> controller = Robolectric.buildActivity(Themed.class).setup();
        Themed before = controller.get();
        assertEquals(Color.WHITE, actionMenuColor(before));

        broadcast("LIGHT_MODE");
        assertTrue(app().isLightMode());
        // Recreation replaces the instance held by the controller, so get() now returns a new
        // activity.
        assertNotSame(before, controller.get());
        assertEquals(0xFF202020, actionMenuColor(controller.get()));

        broadcast("NORMAL_MODE");
        assertFalse(app().isLightMode());
        assertEquals(Color.WHITE, actionMenuColor(controller.get()));
    }

    @Test
    public void onlyStartedOptedInActivitiesAreRecreatedAndTheSameModeTwiceRecreatesNothing() {
        // Paused and stopped before the broadcast, so it must not be recreated yet.
        ActivityController<Themed> stopped = Robolectric.buildActivity(Themed.class).setup().pause().stop();
        ActivityController<Fixed> fixed = Robolectric.buildActivity(Fixed.class).setup();
        Themed stoppedBefore = stopped.get();
        Fixed fixedBefore = fixed.get();

        broadcast("LIGHT_MODE");
        assertSame(stoppedBefore, stopped.get());
        assertSame(fixedBefore, fixed.get());
        assertEquals(Color.WHITE, actionMenuColor(fixed.get()));

        // Starting again applies the mode missed while stopped, which gives a new instance in the
        // light theme.
        stopped.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(stoppedBefore, stopped.get());
        assertEquals(0xFF202020, actionMenuColor(stopped.get()));

        Themed current = stopped.get();
        // Repeating the mode already applied must not recreate anything.
        broadcast("LIGHT_MODE");
        assertSame(current, stopped.get());

        broadcast(null);
        assertFalse(app().isLightMode());
    }

    @Test
    public void aStickyLightModeAppliesFromTheStart() {
        app().sendStickyBroadcast(displayMode("LIGHT_MODE"));
        // The sticky broadcast is sent before onCreate, so the mode has to be picked up at
        // startup, not from a later delivery.
        app().onCreate(); // the app starting while the sticky broadcast stands
        assertTrue(app().isLightMode());
        assertEquals(0xFF202020, actionMenuColor(Robolectric.buildActivity(Themed.class).setup().get()));
        // The static check on an intent without the mode extra must report not light mode.
        assertFalse(DynamicThemeApplication.isLightMode(displayMode(null)));
    }
}
