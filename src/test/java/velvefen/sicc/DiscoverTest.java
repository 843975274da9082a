package velvefen.sicc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import standin.DeviceStandIn;

/** Answering devices are listed, a name that fills its whole field included, and saved. */
public class DiscoverTest extends AppRun {
    @Override
    protected void beforeStart() {
        // The name has exactly 32 characters, matching the 32 passed here, so it fills the field
        // with no room left.
        DeviceStandIn.setString(standIn.get("Loft").config, 6, 32, "Loft above the garage and stairs");
    }

    @Test
    public void answeringDevicesAreListedAndSaved() throws Exception {
        waitForRow("Kitchen", 20000);
        waitForRow("Bathroom", 20000);
        waitForRow("Ventilation", 20000);
        waitForRow("Loft above the garage and stairs", 20000);
        waitForRow("Setpoint:\t50°C", 20000);
        String kitchen = String.join(" ", texts(row("Kitchen")));
        assertTrue(kitchen, kitchen.contains("Mode: Manual") && kitchen.contains("Current:\t45 °C"));

        File dir = activity.getFilesDir();
        String devices = new String(Files.readAllBytes(new File(dir, "est100_devices").toPath()));
        assertTrue(devices, devices.contains("44332211;32;Kitchen;2.0.0") && devices.contains("88776655;32;Bathroom;2.0.0"));
        String pins = new String(Files.readAllBytes(new File(dir, "pins").toPath()));
        // Only the id and separator are checked, whatever pin follows.
        assertTrue(pins, pins.contains("88776655:"));
    }
}
