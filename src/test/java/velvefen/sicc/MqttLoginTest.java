package velvefen.sicc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import velvefen.sicc.communication.mqtt.MqttCommunication;
import velvefen.sicc.device.Device;

/** After a boiler's configuration is read the app asks it for the MQTT login, saves it and connects over TLS. */
public class MqttLoginTest extends AppRun {
    @Test
    public void loginIsFetchedSavedAndUsed() throws Exception {
        waitForRow("Mode: Manual", 20000);
        File params = new File(activity.getFilesDir(), "mqtt_params");
        waitFor("the saved login", () -> params.length() > 0, 10000);
        String login = new String(Files.readAllBytes(params.toPath()));
        assertEquals(3, login.split("\n").length);
        assertEquals("mqtt.example", login.split("\n")[2]);
        waitFor("the broker connection", () -> MqttCommunication.getInstance().canCommunicate(Device.devices.get(0)), 15000);
    }
}
