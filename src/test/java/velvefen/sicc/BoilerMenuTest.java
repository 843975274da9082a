package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Menu;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/** The boiler menu fits the boiler's state; Info, Settings and Presets open. */
public class BoilerMenuTest extends AppRun {
    @Override
    protected void beforeStart() throws Exception {
        // Same id;type;name;firmware line form the app itself saves.
        saveFile("est100_devices", "DEADBEEF;32;Attic;2.0.0\n");
    }

    @Test
    public void menuFitsStateAndOpensItsScreens() {
        waitForRow("Mode: Manual", 20000);
        open("Kitchen");
        menu(R.id.menu_info);
        Menu items = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // A local boiler's menu has no clear-smart item.
        assertNull(items.findItem(R.id.menu_clearsmart));
        String info = dialogText();
        assertTrue(info, info.contains("Name: Kitchen\nType: Boiler\nIP address: /127.0.0.2\nChip ID: 44332211\nFirmware: 2.0.0"));
        dialog().dismiss();

        menu(R.id.menu_settings);
        assertEquals(activity.getString(R.string.title_settings), title());
        activity.onBackPressed();
        idle(300);
        menu(R.id.menu_presets);
        assertEquals(activity.getString(R.string.title_plan_list), title());

        // Two presses: from presets to the boiler screen, then back to the device list, where
        // Attic's row is.
        activity.onBackPressed();
        activity.onBackPressed();
        idle(500);
        open("Attic");
        menu(R.id.menu_info);
        items = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        assertEquals(1, items.size());
        assertTrue(dialogText(), dialogText().contains("Name: Attic"));
    }
}
