/*
 * Checks that MenuItemHelper.setSpeechPhrase makes an item answer to a given phrase instead of its
 * title. PhraseFragment sets the phrase on Details while the menu is built. The test then reads
 * the registered phrases and sends a voice command for the new phrase.
 */
package com.dalvefen.hud.actionmenu;

import static com.dalvefen.hud.actionmenu.MenuTestSupport.pump;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.Menu;

import com.dalvefen.hud.actionmenu.ActionMenuFragmentTest.DemoFragment;
import com.dalvefen.hud.actionmenu.ActionMenuFragmentTest.Host;
import com.dalvefen.sdk.speechrecognitionservice.DalvefenSpeechClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = MenuTestSupport.HudApp.class)
public class MenuItemHelperTest {

    public static class PhraseFragment extends DemoFragment {
        @Override
        protected boolean onCreateActionMenu(Menu menu) {
            super.onCreateActionMenu(menu);
            MenuItemHelper.setSpeechPhrase(details, "Open Details");
            // A null item is expected to be ignored without failing the menu build.
            MenuItemHelper.setSpeechPhrase(null, "ignored");
            return true;
        }
    }

    @Test
    public void anItemAnswersToItsSpeechPhraseInsteadOfItsTitle() throws Exception {
        // Host.newFragment is static and read in Host.onCreate, so it must be assigned before the
        // activity is built. It is not reset afterwards.
        Host.newFragment = PhraseFragment::new;
        DemoFragment fragment = ActionMenuFragmentTest.hostWithOpenMenu().fragment();
        DalvefenSpeechClient client = new DalvefenSpeechClient(null);
        waitFor(() -> client.getPhrases().size() == 2);
        // The phrase is stored lower-cased in place of the Details title, while Wifi keeps its
        // title.
        assertEquals(List.of("open details", "wifi"), client.getPhrases());

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.dalvefen.action.VOICE_COMMAND").putExtra("phrase", "open_details"));
        pump();
        assertEquals(List.of(1), fragment.selected);
    }
}
