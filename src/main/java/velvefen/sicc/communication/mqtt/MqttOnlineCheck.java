/*
 * Runs a background thread that waits 5 seconds and then, every 5 seconds, checks each device in
 * Device.devices that is remote and online. It marks a device offline when its last MQTT timestamp
 * falls outside MqttCommunication.timestampOK's 60 second window. Clearing isActive pauses the
 * checks while the loop keeps running, and clearing isRunning ends the loop after the current
 * sleep.
 */
package velvefen.sicc.communication.mqtt;

import android.util.Log;

import velvefen.sicc.device.Device;
import velvefen.sicc.device.DeviceList;

public class MqttOnlineCheck extends Thread {
    protected boolean isActive = true;
    protected boolean isRunning = true;
    private static final String TAG = "mqtt_online_check";
    private static final long initSleep = 5000;
    private static final long sleepPeriod = 5000;

    public void run() {
        try {
            sleep(initSleep);
        } catch (Exception e) {
            e.printStackTrace();
        }
        while (isRunning) {
            if (isActive)
                checkRemoteDevices();
            try {
                sleep(sleepPeriod);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void checkRemoteDevices() {
        DeviceList list = new DeviceList(Device.devices);
        for (Device device : list) {
            if (device.isRemote() && device.isOnline()) {
                if (!MqttCommunication.getInstance().timestampOK(device.getMqttTimestamp())) {
                    Log.d(TAG, device.getConfiguration().getInfo().chipIDToString() + " is offline");
                    device.setOnline(false);
                }
            }
        }
    }
}
