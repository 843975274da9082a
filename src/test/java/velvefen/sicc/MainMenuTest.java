package velvefen.sicc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The device list's menu: contact, the full warning and error list, and the app's info. */
public class MainMenuTest extends AppRun {
    @Test
    public void menuShowsContactErrorsAndInfo() {
        menu(R.id.menu_contact);
        assertTrue(dialogText(), dialogText().contains("support@example.com"));
        dialog().dismiss();

        menu(R.id.menu_error_list);
        assertTrue(dialogText(), dialogText().contains("W1-Low pressure") && dialogText().contains("Water pressure is low")
                && dialogText().contains("E3-Heater failure"));
        dialog().dismiss();

        menu(R.id.menu_info);
        assertTrue(dialogText(), dialogText().contains("2.1.11\n") && dialogText().contains("2.0.0"));
    }
}
