/*
 * Reacts to changes in internet and Wi-Fi availability by updating the online and remote flags of
 * the devices in Device.devices. The two setters store a new flag value and call manage with a
 * code naming which flag changed, so manage runs only on a real transition. Losing the network
 * marks remote devices offline. Losing Wi-Fi marks local devices offline and then turns offline
 * local devices into remote ones, while gaining Wi-Fi refreshes the UnitedManager discovery.
 */
package velvefen.sicc.communication;

import android.util.Log;

import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.DeviceList;

public class CommunicationManager {

    /**
     * Both flags start false, so a first call with false is ignored and only a call with true
     * reaches manage.
     */
    boolean hasNet = false;
    boolean hasWifi = false;

    static final int change_wifi = 0;
    static final int change_net = 1;

    /**
     * Any local device that is not online when the manager is created is switched to remote at
     * once.
     */
    public CommunicationManager() {
        offlineLocalsToRemote();
    }

    public void setHasNet(boolean hasNet) {
        Log.d("comm_manager_set", "Set has net " + hasNet + " " + this.hasNet);
        if (this.hasNet == hasNet)
            return;

        this.hasNet = hasNet;
        manage(change_net);
    }

    public void setHasWifi(boolean hasWifi) {
        Log.d("comm_manager_set", "Set has wifi " + hasWifi + " " + this.hasWifi);
        if (this.hasWifi == hasWifi)
            return;

        this.hasWifi = hasWifi;
        manage(change_wifi);
    }

    void manage(int change) {
        Log.d("comm_manager", "Change from " + change + " new values[" + hasWifi + "," + hasNet);
        switch (change) {
            case change_net:
                if (hasNet) {
                    // Gaining the network only logs here; connecting and subscribing are left to
                    // MqttCommunication's own connect loop.
                    Log.d("comm_manager", "Net On, connect to MQTT server and subscribe to all remotes");
                } else {
                    Log.d("comm_manager", "Net Off, set all remotes to offline");
                    remoteToOffline();
                }
                break;
            case change_wifi:
                if (hasWifi) {
                    Log.d("comm_manager", "Wifi On, activate United and send discovery");
                    UnitedManager.getInstance().getDiscovery().refresh();
                } else {
                    Log.d("comm_manager", "Wifi Off, deactivate United, all local devices to offline, change automatic local devices");
                    // Order matters: localToOffline runs first, so offlineLocalsToRemote then
                    // finds every local device offline and switches all of them to remote.
                    localToOffline();
                    offlineLocalsToRemote();
                }
                break;
        }
    }

    void localToOffline() {
        DeviceList list = new DeviceList(Device.devices);
        for (Device device : list)
            if (device.isLocal())
                device.setOnline(false);
    }

    void remoteToOffline() {
        DeviceList list = new DeviceList(Device.devices);
        for (Device device : list)
            if (device.isRemote())
                device.setOnline(false);
    }

    void offlineLocalsToRemote() {
        DeviceList list = new DeviceList(Device.devices);
        for (Device device : list)
            if (device.isLocal() && !device.isOnline())
                device.setRemote(true);
    }
}
