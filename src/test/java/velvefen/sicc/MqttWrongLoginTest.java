/*
 * Saves, before start, a login the broker refuses. The test then waits until the file holds a
 * different three-line login, until Kitchen reads Manual, and until the broker can reach the first
 * device with the login in use.
 */
package velvefen.sicc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import velvefen.sicc.communication.mqtt.MqttCommunication;
import velvefen.sicc.device.Device;

/** A login the broker refuses is dropped, and a local device is asked for a new one. */
public class MqttWrongLoginTest extends AppRun {
    @Override
    protected void beforeStart() throws Exception {
        saveFile("mqtt_params", "dev0000000044332211\npw-wrong-password-000000000000000\nmqtt.example");
    }

    @Test
    public void refusedLoginIsReplaced() throws Exception {
        File params = new File(activity.getFilesDir(), "mqtt_params");
        // A failed read, such as while the file is absent, counts as not replaced yet.
        waitFor("the new login", () -> {
            try {
                String login = new String(Files.readAllBytes(params.toPath()));
                // Same three-line form that saveRemote writes, and it must no longer be the
                // refused login.
                return login.startsWith("dev") && login.split("\n").length == 3 && !login.contains("wrong");
            } catch (Exception e) {
                return false;
            }
        }, 20000);
        waitForRow("Mode: Manual", 20000);
        waitFor("the broker connection", () -> MqttCommunication.getInstance().canCommunicate(Device.devices.get(0)), 15000);
        assertTrue(MqttCommunication.getInstance().getParams().hasParams());
    }
}
