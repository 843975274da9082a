/*
 * Drives the pin dialog for the Bathroom boiler through an empty, a five-character, a wrong and a
 * right entry, checking the message each refusal shows. After the wrong pin the device list is
 * still in front, so enterPin opens the device again before every entry.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** A boiler whose pin differs from the saved one asks for it before it opens. */
public class PinTest extends AppRun {
    void enterPin(String pin) {
        open("Bathroom");
        // The prompt must be up before the pin is typed; on failure the assertion message carries
        // the whole dialog text.
        assertTrue(dialogText(), dialogText().contains("Setup correct pin"));
        ((EditText) dialog().findViewById(R.id.dialog_textedit_text)).setText(pin);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void pinIsCheckedAndSaved() throws Exception {
        // Bathroom must be listed and online before it can be opened, and the idle lets the list
        // settle.
        waitForRow("Mode: Manual", 20000);
        idle(1000);
        enterPin("");
        assertTrue(dialogText(), dialogText().contains("Pin can't be empty"));
        enterPin("12345");
        // Five characters breaks the length rule, which asks for six or more.
        assertTrue(dialogText(), dialogText().contains("Min pin length is 6"));
        enterPin("wrong123");
        assertTrue(dialogText(), dialogText().contains("Pin is incorrect"));
        assertEquals(activity.getString(R.string.title_device_list), title());

        enterPin("secret12");
        assertEquals(activity.getString(R.string.title_boiler), title());
        String pins = new String(Files.readAllBytes(new File(activity.getFilesDir(), "pins").toPath()));
        // The accepted pin is stored as the chip id, a colon and the pin.
        assertTrue(pins, pins.contains("88776655:secret12"));
    }
}
