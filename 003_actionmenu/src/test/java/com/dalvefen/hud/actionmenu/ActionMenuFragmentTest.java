/*
 * Drives ActionMenuFragment inside a FragmentActivity host. Enter on the decor view opens the menu
 * popup, and items are chosen by key or by a voice-command broadcast whose phrases the fragment
 * registers with the speech client. The back entry finishes the host, an action-bar host opens the
 * menu through its options menu, and recreation restores an open menu on the same selection.
 * Phrases are cleared before each test so that the count the first test waits for starts from
 * zero.
 */
package com.dalvefen.hud.actionmenu;

import static com.dalvefen.hud.actionmenu.MenuTestSupport.bar;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.popup;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.press;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pressInMenu;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pump;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.dalvefen.sdk.speechrecognitionservice.DalvefenSpeechClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionMenuFragmentTest {

    /**
     * Adds Details at order 0 and checkable Wifi at order 1; the bar shows three entries, the
     * first being the back item.
     */
    public static class DemoFragment extends ActionMenuFragment {
        final List<Integer> selected = new ArrayList<>();
        MenuItem toggle;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getActivity());
        }

        @Override
        protected boolean onCreateActionMenu(Menu menu) {
            // The super call runs first; a count of three with two added items shows that it
            // contributes one entry.
            super.onCreateActionMenu(menu);
            menu.add(Menu.NONE, 1, 0, "Details");
            toggle = menu.add(Menu.NONE, 2, 1, "Wifi").setCheckable(true);
            return true;
        }

        @Override
        protected boolean onActionItemSelected(MenuItem item) {
            selected.add(item.getItemId());
            // Records each id, then defers to super, whose handling the tests rely on to toggle
            // Wifi and to finish the host.
            return super.onActionItemSelected(item);
        }
    }

    public static class Host extends FragmentActivity {
        int optionsMenuInvalidated;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme has to be set before super.onCreate for it to apply; subclasses choose it
            // through theme().
            setTheme(theme());
            super.onCreate(savedInstanceState);
            // Only on first creation. After recreation the fragment manager restores the tagged
            // fragment itself, and adding it again would make a second one.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new DemoFragment(), "menu").commitNow();
            }
        }

        @Override
        public void invalidateOptionsMenu() {
            // Counts calls so a test can see that closing the menu invalidates the options menu.
            optionsMenuInvalidated++;
            super.invalidateOptionsMenu();
        }

        int theme() {
            return android.R.style.Theme_Material_NoActionBar;
        }

        DemoFragment fragment() {
            return (DemoFragment) getSupportFragmentManager().findFragmentByTag("menu");
        }
    }

    /** With an action bar, the activity creates its options menu when it shows. */
    public static class ActionBarHost extends Host {
        @Override
        int theme() {
            return android.R.style.Theme_Material;
        }
    }

    /**
     * Used from the test's side only, to read and delete the phrases the fragment registered.
     */
    private final DalvefenSpeechClient client = new DalvefenSpeechClient(null);

    @Before
    public void clearPhrases() {
        for (String phrase : client.getPhrases()) {
            client.deletePhrase(phrase);
        }
    }

    private static <T extends Host> ActivityController<T> host(Class<T> hostClass) {
        ActivityController<T> controller = Robolectric.buildActivity(hostClass).setup();
        // setup() can leave posted work queued; pumping lets the fragment finish showing anything
        // it posted.
        pump();
        return controller;
    }

    @Test
    public void enterOnTheFragmentsViewOpensTheMenuWhoseItemsActAndAnswerToVoice() throws Exception {
        Host host = host(Host.class).get();
        DemoFragment fragment = host.fragment();
        assertEquals(null, popup());
        press(host.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        assertTrue(popup().isShowing());
        // Two added items plus the back entry.
        assertEquals(3, bar().getCount());

        // Phrases are registered off the main thread, so the test polls until both lowercased
        // titles appear.
        waitFor(() -> client.getPhrases().size() == 2);
        assertEquals(List.of("details", "wifi"), client.getPhrases());
        // A voice command for "details" is expected to select item 1, as a key press would.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.dalvefen.action.VOICE_COMMAND").putExtra("phrase", "details"));
        pump();
        assertEquals(List.of(1), fragment.selected);

        // FORWARD_DEL and DEL move the selection to the last and first entries, so DPAD_CENTER
        // then toggles Wifi and afterwards picks back, finishing the host.
        pressInMenu(KeyEvent.KEYCODE_FORWARD_DEL);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(fragment.toggle.isChecked());

        pressInMenu(KeyEvent.KEYCODE_DEL);
        pressInMenu(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(host.isFinishing());
    }

    @Test
    public void theActivitysOptionsMenuOpensTheMenuAndClosingItInvalidatesTheOptionsMenu() {
        // Theme_Material gives an action bar, so the options menu is created when the activity
        // shows, and the popup opens without a key press.
        Host host = host(ActionBarHost.class).get();
        assertTrue(popup().isShowing());

        int invalidated = host.optionsMenuInvalidated;
        // Closing with false is expected to invalidate the options menu exactly once.
        host.fragment().closeActionMenu(false);
        assertFalse(popup().isShowing());
        assertEquals(invalidated + 1, host.optionsMenuInvalidated);
    }

    @Test
    public void recreationReopensTheMenuThatWasOpenOnTheSameSelection() {
        ActivityController<Host> controller = host(Host.class);
        press(controller.get().getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        // Moves the selection to position 1, the value recreation must bring back.
        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);

        controller.recreate();
        pump();
        assertTrue(popup().isShowing());
        assertEquals(1, bar().getSelectedItemPosition());
    }
}
