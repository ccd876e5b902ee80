/*
 * Checks the speech side of the action menu. Opening a menu inserts one phrase per usable item
 * into the phrase store that the client reads. A VOICE_COMMAND broadcast carrying a phrase selects
 * and invokes the matching item. Closing or invalidating the menu removes or replaces its phrases.
 * Insertion is awaited with waitFor, and the store is emptied before every test.
 */
package com.dalvefen.hud.actionmenu;

import static com.dalvefen.hud.actionmenu.ActionMenuFragmentTest.hostWithOpenMenu;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.bar;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.press;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pump;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.dalvefen.hud.actionmenu.ActionMenuFragmentTest.DemoFragment;
import com.dalvefen.hud.actionmenu.ActionMenuFragmentTest.Host;
import com.dalvefen.sdk.speechrecognitionservice.DalvefenSpeechClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MenuTestSupport.HudApp.class)
public class VoiceCommandTest {

    /**
     * Built with a null argument and used only to list, insert and delete phrases.
     */
    private final DalvefenSpeechClient client = new DalvefenSpeechClient(null);

    @Before
    public void clearPhrases() {
        // Phrases left in the store would otherwise show up in every list assertion.
        for (String phrase : client.getPhrases()) {
            client.deletePhrase(phrase);
        }
    }

    /**
     * Sends the broadcast that a spoken phrase arrives as, then calls pump() before the caller
     * asserts.
     */
    private static void say(String phrase) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.dalvefen.action.VOICE_COMMAND").putExtra("phrase", phrase));
        pump();
    }

    @Test
    public void aSpokenPhraseSelectsAndInvokesItsItemWhileTheMenuShows() throws Exception {
        DemoFragment fragment = hostWithOpenMenu().fragment();
        waitFor(() -> client.getPhrases().size() == 2);
        // Titles are stored lower-cased and in menu order: Details, then Wifi.
        assertEquals(List.of("details", "wifi"), client.getPhrases());

        say("details");
        assertEquals(List.of(1), fragment.selected);
        // A spoken phrase both moves the bar's selection to the item (position 1) and invokes it.
        assertEquals(1, bar().getSelectedItemPosition());

        fragment.closeActionMenu(false);
        waitFor(() -> client.getPhrases().isEmpty());
        assertEquals(List.of(), client.getPhrases());
    }

    @Test
    public void phrasesHeldAlreadyDisabledItemsAndUnknownPhrasesSelectNothing() throws Exception {
        // Inserted before the menu opens, so the menu must neither add this phrase again nor
        // answer to it.
        client.insertPhrase("details");
        Host host = ActionMenuFragmentTest.host().get();
        DemoFragment fragment = host.fragment();
        fragment.toggleEnabled = false;
        press(host.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        // Nothing is expected to appear, so there is no condition for waitFor to wait on. A fixed
        // sleep gives any insertion time to happen.
        Thread.sleep(200);

        assertEquals(List.of("details"), client.getPhrases());
        say("details");
        say("wifi");
        // An already-held phrase, a disabled item's title and an unknown phrase must all leave
        // selected empty.
        say("weather");
        assertTrue(fragment.selected.isEmpty());
    }

    @Test
    public void withSpeechDisabledNoPhraseIsInserted() throws Exception {
        Host host = ActionMenuFragmentTest.host().get();
        host.fragment().setSpeechEnabled(false);
        press(host.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        Thread.sleep(200);
        assertEquals(List.of(), client.getPhrases());
    }

    @Test
    public void invalidatingTheMenuReplacesItsPhrases() throws Exception {
        DemoFragment fragment = hostWithOpenMenu().fragment();
        waitFor(() -> client.getPhrases().size() == 2);
        fragment.detailsTitle = "Open Info";
        fragment.invalidateActionMenu();
        pump();
        waitFor(() -> client.getPhrases().contains("open info"));
        assertEquals(List.of("open info", "wifi"), client.getPhrases());
        // The spoken form uses an underscore where the stored phrase has a space, and it still
        // reaches the rebuilt Details item.
        say("open_info");
        assertEquals(List.of(1), fragment.selected);
    }
}
