/*
 * Changes Kitchen's name, Wi-Fi name, Wi-Fi password and pin on the settings screen and waits for
 * each on the device. The new name and pin are also expected in the app's saved device and pin
 * files. At the end the device is opened by its new name.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import standin.DeviceStandIn;

/** The settings screen renames the device, sets its Wi-Fi and its pin, and saves them to the device. */
public class SettingsSaveTest extends AppRun {
    @Test
    public void nameWifiAndPinAreSaved() throws Exception {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        waitForRow("Mode: Manual", 20000);
        open("Kitchen");
        menu(R.id.menu_settings);
        // Rows are headers, labels and values in screen order, which puts the editable values at
        // rows 4, 7, 9 and 11.
        assertEquals("[General, Type: Boiler, Chip ID: 44332211, Name, Kitchen, Network, Name, HomeNet, Password, *********, Pin, 00000000]",
                rows().toString());

        edit(4, "Cellar");
        edit(7, "Office");
        edit(9, "newpass12");
        edit(11, "newpin12");
        clickRight();

        waitFor("the configuration written", () -> kitchen.getName().equals("Cellar"), 5000);
        assertEquals("Office", kitchen.getStationSsid());
        assertEquals("newpass12", kitchen.getStationPassword());
        // The pin is awaited on its own after the configuration is seen on the device.
        waitFor("the pin written", () -> kitchen.getPin().equals("newpin12"), 5000);
        File dir = activity.getFilesDir();
        // The device line keeps the chip id and type and takes the new name.
        assertTrue(new String(Files.readAllBytes(new File(dir, "est100_devices").toPath())).contains("44332211;32;Cellar;"));
        assertTrue(new String(Files.readAllBytes(new File(dir, "pins").toPath())).contains("44332211:newpin12"));

        activity.onBackPressed();
        // The long idle gives the list time to show the new name before it is opened.
        idle(7000);
        open("Cellar");
        assertEquals(activity.getString(R.string.title_boiler), title());
    }
}
