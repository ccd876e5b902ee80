/*
 * Runs the example end to end under Robolectric. It launches the package's launcher activity,
 * opens the menu with Enter, moves to Details and selects it. It then starts the recorded details
 * intent by hand, prints the table and closes the screen with Enter. Last, it toggles
 * Notifications in the menu, which is still open.
 */
package com.dalvefen.hud.example;

import static com.dalvefen.hud.actionmenu.MenuTestSupport.press;
import static com.dalvefen.hud.actionmenu.MenuTestSupport.pressInMenu;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalvefen.hud.actionmenu.MenuTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example as Android would (Robolectric plays the host) and uses it with the keys.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalvefen.hud.example");
        Activity main = start(launch);

        press(main.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        // One step right from the first item lands on Details, which the next Enter selects.
        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
        pressInMenu(KeyEvent.KEYCODE_ENTER);

        // Robolectric only records startActivity calls, so the recorded intent is built into a
        // live activity here.
        Activity details = start(shadowOf(main).getNextStartedActivity());
        TableLayout table = details.findViewById(com.dalvefen.hud.resources.R.id.details_card_table);
        System.out.println("Details screen rows:");
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            System.out.println("  " + ((TextView) row.getChildAt(0)).getText() + " "
                    + ((TextView) row.getChildAt(1)).getText());
        }
        // Enter on the details screen finishes it, which the next line prints.
        press(details.getWindow().getDecorView(), KeyEvent.KEYCODE_ENTER);
        System.out.println("Details screen closed with Enter: " + details.isFinishing());

        // The menu on the main activity is still open; one more step right moves from Details to
        // Notifications.
        pressInMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
        View item = MenuTestSupport.bar().getSelectedView();
        TextView title = item.findViewById(com.dalvefen.hud.actionmenu.R.id.default_item_title);
        Switch toggle = item.findViewById(com.dalvefen.hud.actionmenu.R.id.default_item_switch);
        System.out.println(title.getText() + " checked: " + toggle.isChecked());
        // Selecting the checkable item flips its switch, so the second print shows it checked.
        pressInMenu(KeyEvent.KEYCODE_ENTER);
        System.out.println(title.getText() + " checked: " + toggle.isChecked());
        // The two rows come from the two bundle entries, Version and Support.
        assertTrue(details.isFinishing() && toggle.isChecked() && table.getChildCount() == 2);
    }

    /**
     * Resolves the intent's component class by name, then runs it through the full setup lifecycle
     * up to resumed and visible.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }
}
