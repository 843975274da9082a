/*
 * Opens Kitchen, which raises no resource question, then Loft, which asks for an update. Accepting
 * it writes the bundled heat table to Loft. The test compares that table byte for byte with the
 * raw resource and then closes the restart message.
 */
package velvefen.sicc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Paths;

import standin.DeviceStandIn;

/** Current firmware: the heat table and params on the device are compared with the bundled ones and rewritten where they differ. */
public class ResourceUpdateTest extends AppRun {
    @Test
    public void differingFlashIsRewritten() throws Exception {
        DeviceStandIn.Device loft = standIn.get("Loft");
        waitForRow("Loft", 20000);
        waitForRow("Kitchen", 20000);
        idle(1000);
        open("Kitchen");
        idle(3000);
        // Kitchen's flash needs no rewrite, so no dialog opens.
        assertNull(dialog());
        clickLeft();

        open("Loft");
        waitFor("the resource update question", () -> dialogText().contains("Resource update"), 10000);
        AlertDialog update = (AlertDialog) dialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the restart", () -> dialogText().contains("Restarting the device"), 15000);
        // The raw file path is resolved against the working directory of the test run.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/res/raw/est100_heat_table")), loft.flash.get(DeviceStandIn.HEAT_TABLE));
        // The same dialog now shows the restart message, and its positive button closes it.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(!update.isShowing());
    }
}
