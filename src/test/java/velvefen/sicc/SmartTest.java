/*
 * Puts Kitchen in Smart mode with a recording started an hour and a minute ago and checks the time
 * shown on the boiler subtitle. Leaving the screen must stop the thread that redraws that time,
 * and reopening starts it again. Clearing the recording restarts it on the device. Both the power
 * button and a mode change ask before leaving Smart, and only Yes writes the change.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.DeviceStandIn;

/** Smart mode: recording state and time, clearing the recording, and leaving Smart or switching off with confirmation. */
public class SmartTest extends AppRun {
    @Test
    public void smartRecordingClearAndLeave() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        kitchen.mode = 2;
        kitchen.smartState = 2;
        // 3660 seconds back. The subtitle reads 6 d 22 h here and 6 d 23 h right after a new
        // start, so it counts down the time left.
        kitchen.smartStart = System.currentTimeMillis() / 1000 - 3600 - 60;
        open("Kitchen");
        waitFor("the recording time", () -> shown(R.id.boiler_subtitle).equals("Smart: recording 6 d 22 h"), 5000);

        clickLeft();
        // Counts live threads by name; none may remain once the boiler screen is left.
        waitFor("the recording time's redraws to end", () -> threads("UISmartTimeUpdate") == 0, 3000);
        open("Kitchen");
        waitFor("the recording time again", () -> shown(R.id.boiler_subtitle).equals("Smart: recording 6 d 22 h"), 5000);

        long start = kitchen.smartStart;
        menu(R.id.menu_clearsmart);
        // The clear item is looked up in the latest popup menu to show it is offered.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_clearsmart) != null);
        assertTrue(dialogText(), dialogText().contains("Clear the smart mode recording?"));
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // A cleared recording gets a later start time than the old one.
        waitFor("a new recording", () -> kitchen.smartStart > start, 5000);
        waitFor("the new recording time", () -> shown(R.id.boiler_subtitle).startsWith("Smart: recording 6 d 23 h"), 5000);

        activity.findViewById(R.id.boiler_power).performClick();
        idle(300);
        assertTrue(dialogText(), dialogText().contains("Leaving Smart mode stops it"));
        // No keeps the power on.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        idle(1500);
        assertTrue(kitchen.power);

        activity.findViewById(R.id.boiler_mode).performClick();
        idle(300);
        // Choice 1 of the mode list, written as mode 1 once confirmed.
        pickInDialog(1);
        assertTrue(dialogText(), dialogText().contains("Leaving Smart mode stops it"));
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        idle(1500);
        // Mode 2, Smart, is kept.
        assertEquals(2, kitchen.mode);

        activity.findViewById(R.id.boiler_mode).performClick();
        idle(300);
        pickInDialog(1);
        betweenPolls(() -> dialogButton(DialogInterface.BUTTON_POSITIVE));
        waitFor("Eco written", () -> kitchen.mode == 1, 5000);
    }
}
