package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;

import standin.DeviceStandIn;
import velvefen.sicc.communication.mqtt.MqttCommunication;
import velvefen.sicc.device.Device;

/** A saved boiler off the local network is reached through the broker: state, commands, a blank Online message and
 * the online check. */
public class MqttRemoteTest extends AppRun {
    @Override
    protected void beforeStart() throws Exception {
        saveRemote("Kitchen", 0x44332211);
        standIn.get("Kitchen").temperatureHigh = 587;
    }

    @Test
    public void remoteBoilerIsShownAndControlled() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        waitFor("the remote state", () -> String.join(" ", texts(row("Kitchen"))).contains("Current:\t58 °C"), 30000);
        open("Kitchen");
        assertEquals(R.drawable.remote_network, shadowOf(((ImageView) activity.findViewById(R.id.boiler_remote)).getDrawable()).getCreatedFromResId());
        assertEquals("58", shown(R.id.boiler_temperature));

        activity.findViewById(R.id.boiler_setpoint).performClick();
        idle(300);
        // The model is not known for a saved boiler, so the list is the fallback's: 15, 20, ... 55.
        pickInDialog(8);
        waitFor("the setpoint command", () -> kitchen.setpoint == 550, 5000);
        activity.findViewById(R.id.boiler_power).performClick();
        waitFor("the power command", () -> !kitchen.power, 5000);
        waitFor("the new state", () -> shown(R.id.boiler_setpoint).equals("Off"), 5000);

        // An Online message without a number is ignored, and the connection to the broker stays.
        kitchen.blankOnline = true;
        Device device = Device.devices.getByName("Kitchen");
        for (int i = 0; i < 12; i++) {
            idle(500);
            assertTrue(MqttCommunication.getInstance().canCommunicate(device));
        }
        kitchen.blankOnline = false;

        kitchen.onlineAge = 120;
        waitFor("the stale timestamp", () -> shown(R.id.boiler_subtitle).equals("Connection lost"), 10000);
    }
}
