package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A lunos is listed with its own row, opens its screen, shows its info and saves its name from its settings; its
 * screen open when the system recreates the activity starts the app over at the device list. */
public class OtherDeviceTest extends AppRun {
    @Test
    public void lunosOpensWithInfoAndSettings() throws Exception {
        waitForRow("???: Ventilation", 20000);
        row("Ventilation").performClick();
        idle(300);
        assertEquals(activity.getString(R.string.device_unimplemented), title());

        menu(R.id.menu_unimplemented_info);
        String info = dialogText();
        assertTrue(info, info.contains("Name: Ventilation") && info.contains("127.0.0.4") && info.contains("Chip ID: 0C0B0A09"));
        dialog().dismiss();

        menu(R.id.menu_unimplemented_settings);
        assertEquals(activity.getString(R.string.title_settings), title());
        edit(4, "Fresh air");
        clickRight();
        waitFor("the name written", () -> standIn.get("Fresh air") != null, 5000);
        assertTrue(new String(Files.readAllBytes(new File(activity.getFilesDir(), "est100_devices").toPath())).contains("0C0B0A09;48;Fresh air;"));
    }

    @Test
    public void recreatedActivityStartsAtTheDeviceList() {
        List<Throwable> uncaught = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        waitForRow("???: Ventilation", 20000);
        row("Ventilation").performClick();
        idle(300);

        controller.recreate();
        activity = controller.get();
        idle(1000);
        assertEquals(activity.getString(R.string.title_device_list), title());
        waitForRow("Mode: Manual", 20000);
        assertEquals("[]", uncaught.toString());
    }
}
