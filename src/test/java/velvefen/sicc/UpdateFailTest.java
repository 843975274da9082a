/*
 * Opens Garage three times and ends the offered firmware update a different way each time: Cancel,
 * a device that stops answering, and a device that damages the transferred segments. updateText
 * reads the update dialog's status line, which the waits poll for the expected error. The device's
 * firmware must still read 1.9.0 at the end.
 */
package velvefen.sicc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;

import standin.DeviceStandIn;

/** Cancelling, a damaged transfer and a silent device each end the update without new firmware. */
public class UpdateFailTest extends AppRun {
    String updateText(AlertDialog update) {
        return ((TextView) update.findViewById(R.id.dialog_update_textview)).getText().toString();
    }

    @Test
    public void cancelChecksumAndTimeout() {
        DeviceStandIn.Device garage = standIn.get("Garage");
        waitForRow("Garage", 20000);
        idle(1000);
        open("Garage");
        AlertDialog update = (AlertDialog) dialog();
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(300);
        // Cancel closes the dialog and the boiler shows it was not updated.
        assertFalse(update.isShowing());
        assertEquals("Not Updated!", shown(R.id.boiler_subtitle));

        clickLeft();
        open("Garage");
        AlertDialog silent = (AlertDialog) dialog();
        // Cut off before the update starts, so the transfer gets no answers.
        garage.local = false;
        silent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The long wait covers the time the update takes to give up on a silent device.
        waitFor("the lost communication", () -> updateText(silent).equals("Error: communication lost"), 30000);
        silent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(300);
        assertFalse(silent.isShowing());
        assertEquals("Not Updated!", shown(R.id.boiler_subtitle));

        // Reachable again for the third attempt.
        garage.local = true;
        clickLeft();
        open("Garage");
        AlertDialog damaged = (AlertDialog) dialog();
        garage.damageSegments = true;
        damaged.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The device's checksum error stops the update; its stop ack may then ask to retry.
        waitFor("the stopped update", () -> updateText(damaged).equals("Error: bad checksum")
                || updateText(damaged).equals("Retrying the update"), 15000);
        idle(1000);
        // None of the three attempts changed the firmware.
        assertArrayEquals(new int[]{1, 9, 0}, garage.getFirmware());
    }
}
