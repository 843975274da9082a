/*
 * Opens Kitchen's settings, where row 4 is the device name and row 7 the Wi-Fi name, and enters
 * values that must be refused, each with its own message. It then checks the device after a wait.
 * A refused or unsaved Wi-Fi name leaves HomeNet, and only Save in the leave dialog writes Garden.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import org.junit.Test;

import standin.DeviceStandIn;

/** Wrong names and Wi-Fi names are refused, and leaving with changes asks Save or No. */
public class SettingsCheckTest extends AppRun {
    @Test
    public void mistakesAreRefusedAndLeavingAsks() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        waitForRow("Mode: Manual", 20000);
        open("Kitchen");
        menu(R.id.menu_settings);

        edit(4, "");
        clickRight();
        assertTrue(dialogText(), dialogText().contains("The name cannot be empty"));
        dialog().dismiss();
        // 33 characters, one over the limit.
        edit(4, "123456789012345678901234567890123");
        clickRight();
        assertTrue(dialogText(), dialogText().contains("at most 32 characters"));
        dialog().dismiss();
        // The name goes back to a valid one, so only the Wi-Fi name is wrong in the next save.
        edit(4, "Kitchen");
        edit(7, "123456789012345678901234567890123");
        clickRight();
        assertTrue(dialogText(), dialogText().contains("The Wi-Fi name can have at most 32"));
        dialog().dismiss();
        // The wait gives any write time to arrive before checking that nothing was sent.
        idle(2500);
        assertEquals("HomeNet", kitchen.getStationSsid());

        edit(7, "Garden");
        clickLeft();
        assertTrue(dialogText(), dialogText().contains("Save the changes?"));
        // No leaves the settings without writing.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.title_boiler), title());
        idle(2500);
        assertEquals("HomeNet", kitchen.getStationSsid());

        // The settings open afresh, so Garden must be entered again.
        menu(R.id.menu_settings);
        edit(7, "Garden");
        clickLeft();
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the Wi-Fi name written", () -> kitchen.getStationSsid().equals("Garden"), 5000);
        assertEquals(activity.getString(R.string.title_boiler), title());
    }
}
