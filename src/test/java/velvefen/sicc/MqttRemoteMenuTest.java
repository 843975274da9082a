/*
 * With Kitchen saved as remote, checks its boiler menu. Settings and clear smart each show the
 * remote-device message instead of acting, and the boiler screen stays. Info shows No ip in place
 * of an address, and Presets opens the plan list.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/** A remote boiler's menu: Settings and clear smart answer with the remote error; Presets and Info work. */
public class MqttRemoteMenuTest extends AppRun {
    @Override
    protected void beforeStart() throws Exception {
        saveRemote("Kitchen", 0x44332211);
    }

    @Test
    public void remoteMenu() {
        waitForRow("Mode: Manual", 30000);
        open("Kitchen");
        menu(R.id.menu_settings);
        // A remote boiler's menu does contain the clear-smart item.
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_clearsmart) != null);
        assertTrue(dialogText(), dialogText().contains("Not available for a remote device"));
        dialog().dismiss();
        // The refused Settings leaves the boiler screen in place.
        assertEquals(activity.getString(R.string.title_boiler), title());
        menu(R.id.menu_clearsmart);
        assertTrue(dialogText(), dialogText().contains("Not available for a remote device"));
        dialog().dismiss();

        menu(R.id.menu_info);
        assertTrue(dialogText(), dialogText().contains("Name: Kitchen\nType: Boiler\nNo ip\nChip ID: 44332211"));
        dialog().dismiss();
        menu(R.id.menu_presets);
        assertEquals(activity.getString(R.string.title_plan_list), title());
    }
}
