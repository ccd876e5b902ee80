/*
 * Helpers that drive the menu under Robolectric's paused main looper. pump advances the task queue
 * and the clock together, press and pressInMenu send a full key press and then pump, popup and bar
 * fetch the latest popup and its content, and waitFor polls for work on other threads. Tests call
 * pump after anything that posts to the looper, before asserting on the popup.
 */
package com.dalvefen.hud.actionmenu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.dalvefen.hud.resources.DynamicThemeApplication;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * Shared by the action menu modules' tests (002's test-jar).
 */
public final class MenuTestSupport {

    /** An app as a user writes it: its DynamicThemeApplication gives the activities HudTheme. */
    public static class HudApp extends DynamicThemeApplication {
    }

    private MenuTestSupport() {
    }

    /**
     * Runs the main looper frame by frame, 500 frames at most: the Gallery's scrolling re-posts
     * itself, so idling the looper would never return.
     */
    public static void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500; i++) {
            // Runs at most one task per frame, so tasks the Gallery keeps re-posting still leave
            // the loop bounded at 500 rounds.
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
            // Moving the clock 16 ms per frame releases delayed posts; 500 frames cover about 8000
            // ms.
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 16);
        }
    }

    /** Presses and releases a key on the view, then lets the looper run. */
    public static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        pump();
    }

    /** The popup window shown last. */
    public static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The action menu bar in the popup shown last. */
    public static AdapterView<?> bar() {
        // Expects the popup's content view to be the bar; fails with a NullPointerException if no
        // popup has been shown yet.
        return (AdapterView<?>) popup().getContentView();
    }

    /** Presses a key in the menu; keys reach it through the popup's window. */
    public static void pressInMenu(int keyCode) {
        // Dispatching at the root of the popup's view tree lets the window route the key to the
        // focused bar.
        press(popup().getContentView().getRootView(), keyCode);
    }

    /** Waits up to two seconds for work done on other threads, such as the speech phrases. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 tries at 10 ms each. On timeout it returns quietly, leaving the caller's next
        // assertion to report the failure.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
    }
}
