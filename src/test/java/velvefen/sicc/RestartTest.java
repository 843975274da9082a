package velvefen.sicc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import velvefen.sicc.device.Device;

/** Saved devices are listed at start and come online when rediscovered; one that no device holds stays disconnected,
 * and a saved line of a type the app does not know is skipped. */
public class RestartTest extends AppRun {
    @Override
    protected void beforeStart() throws Exception {
        saveFile("est100_devices", "44332211;32;Kitchen;2.0.0\nCAFEBABE;99;Thing;1.0.0\nDEADBEEF;32;Attic;2.0.0\n");
        saveFile("pins", "44332211:00000000\nDEADBEEF:00000000\n");
        standIn.get("Kitchen").local = false;
    }

    @Test
    public void savedDevicesAreListedAndComeOnline() {
        assertTrue(rows().toString(), rows().get(0).contains("Kitchen") && rows().get(1).contains("Attic"));
        waitForRow("Status: Disconnected", 20000);

        standIn.get("Kitchen").local = true;
        waitFor("Kitchen online", () -> String.join(" ", texts(row("Kitchen"))).contains("Mode: Manual"), 20000);
        // A ping round later the pinger keeps the answering device online.
        idle(11000);
        assertTrue(String.join(" ", texts(row("Kitchen"))).contains("Mode: Manual"));
        assertTrue(String.join(" ", texts(row("Attic"))).contains("Status: Disconnected"));
    }

    /** One ping round brings back every local device that went offline, not only the first. */
    @Test
    public void onePingRoundBringsBackEveryDevice() {
        waitFor("both online", () -> rows().stream().filter(r -> r.startsWith("Bathroom | Mode") || r.startsWith("Loft | Mode")).count() == 2, 20000);
        standIn.get("Bathroom").local = false;
        standIn.get("Loft").local = false;
        Device bathroom = Device.devices.getByName("Bathroom"), loft = Device.devices.getByName("Loft");
        bathroom.setOnline(false);
        loft.setOnline(false);
        waitFor("a ping round", () -> bathroom.isOnline() || loft.isOnline(), 15000);
        idle(1500);
        assertTrue(bathroom.isOnline() && loft.isOnline());
    }
}
