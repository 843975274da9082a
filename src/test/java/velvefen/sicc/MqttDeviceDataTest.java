package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;

import standin.DeviceStandIn;

/** The Pin, Error and SmartTime topics feed the pin check, the problems and the smart recording. */
public class MqttDeviceDataTest extends AppRun {
    @Override
    protected void beforeStart() throws Exception {
        saveRemote("Kitchen", 0x44332211);
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        DeviceStandIn.setString(kitchen.pin, 0, 16, "secret99");
        kitchen.mode = 33;
        kitchen.problems[0] = 0x8001;
    }

    @Test
    public void pinProblemsAndSmartTimeComeFromTheBroker() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        waitForRow("Mode: Limited", 30000);
        // Leaves time for the broker's topics to arrive before the screen is opened.
        idle(2000);
        open("Kitchen");
        assertTrue(dialogText(), dialogText().contains("Setup correct pin"));
        ((EditText) dialog().findViewById(R.id.dialog_textedit_text)).setText("secret99");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // The boiler screen opens only after the right pin is confirmed.
        assertEquals(activity.getString(R.string.title_boiler), title());
        waitFor("the problem code", () -> shown(R.id.boiler_problem).equals("W01"), 10000);

        // Recording started 3660 s ago; 6 d 22 h is 166 h, which is 168 h (7 days) less the 1 h 1
        // min passed, cut to whole hours.
        kitchen.smartStart = System.currentTimeMillis() / 1000 - 3600 - 60;
        kitchen.smartState = 2;
        kitchen.mode = 2;
        waitFor("the recording time", () -> shown(R.id.boiler_subtitle).equals("Smart: recording 6 d 22 h"), 10000);
    }
}
