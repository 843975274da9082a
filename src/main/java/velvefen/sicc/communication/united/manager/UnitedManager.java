/*
 * Lazily created singleton that owns one reusable UnitedMessage and the receiver, discovery,
 * pinger and poller components. send fills that shared message, registers it with
 * UnitedRequestManager for timed resending, then transmits it; sendNoManager transmits without
 * registering. Both are synchronized because they overwrite the same message object.
 * UnitedRequestManager.initialize must have run before send is called, since send dereferences its
 * static instance.
 */
package velvefen.sicc.communication.united.manager;

import android.util.Log;

import velvefen.sicc.communication.mqtt.MqttCommunication;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedMessage;
import velvefen.sicc.communication.united.receive.UnitedReceiver;
import velvefen.sicc.communication.united.send.UnitedDiscovery;
import velvefen.sicc.communication.united.send.UnitedPinger;
import velvefen.sicc.communication.united.send.UnitedPoller;
import velvefen.sicc.device.boiler.plan.Plan;

import java.net.InetAddress;
import java.util.ArrayList;

public class UnitedManager {

    public static UnitedManager instance;
    public ArrayList<Plan> plans = new ArrayList<>();
    protected UnitedMessage message;
    public UnitedReceiver receiver;
    public UnitedDiscovery discovery;
    public UnitedPinger pinger;
    public UnitedPoller poller;
    MqttCommunication mqttCommunication = MqttCommunication.getInstance();


    public static void initialize() {
        instance = new UnitedManager();
    }

    public static UnitedManager getInstance() {
        if(instance == null) {
            initialize();
        }

        return instance;
    }

    private UnitedManager() {
        message = new UnitedMessage();
        receiver = new UnitedReceiver(1337);
        discovery = new UnitedDiscovery(0);
        pinger = new UnitedPinger();
        poller = new UnitedPoller();
    }

    public synchronized void send(int type, int code, int tag, byte[] content, InetAddress ip, int port) {
        if(ip == null) {
            Log.d("united_manager", "IP is null, ignoring");
            return;
        }

        if(type == UnitedCommands.Type.config) {
            Log.d("config_um", "CONFIG");
            if(code == UnitedCommands.Code.cfg_read) {
                Log.d("config_um", "Sending cfg read");
            }
            else if(code == UnitedCommands.Code.cfg_write) {
                Log.d("config_um", "Sending cfg write");
            }
        }

        // Reusing one message is workable because add stores a clone, so later calls cannot alter
        // a pending request.
        message.set(type, code, tag, content);
        // add returns false when a request with the same type, code and IP is already pending, so
        // a duplicate is dropped rather than sent twice. Discovery, OTA and smart control codes
        // make add return true without tracking, so they are always sent.
        if(!UnitedRequestManager.instance.add(message, ip)) {
            Log.d("united_manager", "ReqMan Already has the message!");
            return;
        }

        message.send(ip, port);
    }

    public synchronized void sendNoManager(int type, int code, int tag, byte[] content, InetAddress ip, int port) {
        if(ip == null) {
            Log.d("united_manager", "IP is null, ignoring");
            return;
        }

        if(type == UnitedCommands.Type.config) {
            Log.d("config_um", "CONFIG");
            if(code == UnitedCommands.Code.cfg_read) {
                Log.d("config_um", "Sending cfg read");
            }
            else if(code == UnitedCommands.Code.cfg_write) {
                Log.d("config_um", "Sending cfg write");
            }
        }

        // Not registered, so this send is never resent on timeout and never blocked as a
        // duplicate.
        message.set(type, code, tag, content);
        message.send(ip, port);
    }

    public synchronized void setCommunication(boolean state) {
        // Discovery, pinger and poller are switched together; the receiver is left running.
        discovery.setActive(state);
        pinger.setActive(state);
        poller.setActive(state);
    }

    public UnitedDiscovery getDiscovery() {
        return discovery;
    }
}
