/*
 * Opens Garage, accepts the firmware update and watches the dialog's progress bar until the dialog
 * closes. Only values shown while the bar is determinate are collected, each once. At least two
 * must appear, so the progress moved rather than jumping straight to the end. The device must then
 * report 2.0.0 and still accept commands.
 */
package velvefen.sicc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.DeviceStandIn;

/** A boiler with older firmware than its model's descriptor is updated over the air. */
public class UpdateTest extends AppRun {
    @Test
    public void olderFirmwareIsUpdated() {
        DeviceStandIn.Device garage = standIn.get("Garage");
        waitForRow("Garage", 20000);
        idle(1000);
        open("Garage");
        // Older firmware is flagged on the subtitle before any choice is made.
        assertEquals("Not Updated!", shown(R.id.boiler_subtitle));
        AlertDialog update = (AlertDialog) dialog();
        assertTrue(dialogText(), dialogText().contains("Firmware update") && dialogText().contains("Update the device"));

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ProgressBar progress = update.findViewById(R.id.dialog_update_progressbar);
        List<Integer> seen = new ArrayList<>();
        waitFor("the update to end", () -> {
            // Runs on every poll of waitFor: it records each new progress value and ends the wait
            // once the dialog has closed.
            if (!progress.isIndeterminate() && !seen.contains(progress.getProgress()))
                seen.add(progress.getProgress());
            return !update.isShowing();
        }, 20000);
        assertTrue(seen.toString(), seen.size() >= 2);
        assertArrayEquals(new int[]{2, 0, 0}, garage.getFirmware());

        // The boiler's state is read again after the update, showing setpoint 50.
        waitFor("the boiler's state", () -> shown(R.id.boiler_setpoint).equals("50"), 5000);
        betweenPolls(() -> activity.findViewById(R.id.boiler_power).performClick());
        // A power-off write after the update shows the device still takes commands.
        waitFor("power off written", () -> !garage.power, 5000);
    }
}
