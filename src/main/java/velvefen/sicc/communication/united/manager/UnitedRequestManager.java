package velvefen.sicc.communication.united.manager;

import android.util.Log;

import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedMessage;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.device.Device;
import velvefen.sicc.tool.Network;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Retries pending requests. Entry i of messages, address and times describes one request, so every
 * add or removal must change all three lists at the same index.
 */
public class UnitedRequestManager extends Thread {
    public static final int sleepTime = 1000;
    public static final int timeout   = 2000;

    public static UnitedRequestManager instance;

    protected boolean running = true;

    ArrayList<UnitedMessage> messages = new ArrayList<UnitedMessage>();
    ArrayList<InetAddress>   address  = new ArrayList<InetAddress>();
    ArrayList<Long>          times    = new ArrayList<Long>();



    /**
     * initialize()
     *
     * Initialize the UnitedRequestManager
     */
    public static void initialize() {
        instance = new UnitedRequestManager();
    }

    /**
     * Thread loop
     */
    @Override
    public void run() {
        // With a check every 1000 ms and a 2000 ms timeout, a resend comes 2000 to about 3000 ms
        // after the last send. For example, an entry added 500 ms after a check is 1500 ms old at
        // the next-but-one check and 2500 ms old at the one after, when it is resent.
        while(running) {
            check();

            try {
                sleep(sleepTime);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * check()
     *
     * For all message in the request manager, check their elapsed time. If their time is too long,
     * the message will be resent.
     */
    protected synchronized void check() {
        long current = System.currentTimeMillis();
        long elapsed;
        int size = times.size();

        for(int i = 0; i < size; i ++) {
            elapsed = current - times.get(i);

            // There is no retry limit; an entry is resent until remove, removeAll or clear drops
            // it.
            if(elapsed >= timeout) {
                resend(i);
            }
        }
    }

    /**
     * resend(i : int)
     *
     * Resend the message i.
     *
     * @param i : int
     */
    protected void resend(int i) {
        times.set(i, System.currentTimeMillis());
        // Resends always go to UnitedParams.port, whatever port the first send used.
        messages.get(i).send(address.get(i), UnitedParams.port);
    }


    /**
     * add(message : UnitedMessage, ip : InetAddress) : boolean
     *
     * Add a message in the request manager.
     *
     * @param message : UnitedMessage
     * @param ip      : InetAddress
     *
     * @return boolean
     */
    public synchronized boolean add(UnitedMessage message, InetAddress ip) {
        // Ignored kinds return true so the caller still sends once, but they are never tracked for
        // retry.
        if(ignore(message.type, message.code)) {
            return true;
        }

        // Tag and content are not compared, so a new payload is refused while an older request of
        // the same type and code to this ip is pending.
        if(get(message.type, message.code, ip) != null) {
            return false;
        }

        messages.add(message.clone());
        address .add(ip);
        times   .add(System.currentTimeMillis());

        Log.d("manager_request_add", "Size " + messages.size());
        return true;
    }

    /**
     * remove(type: int, code : int, ip : InetAddress) : int
     *
     * Remove all messages of type type and code code for the IP ip
     *
     * @param type : int
     * @param code : int
     * @param ip   : InetAddress
     *
     * @return int
     */
    public synchronized int remove(int type, int code, InetAddress ip) {
        if(ignore(type, code)) {
            // -1 marks an untracked kind, as distinct from 0 matches found.
            return -1;
        }

        int number = 0;

        for(int i = 0; i < messages.size(); i ++) {
            UnitedMessage msg = messages.get(i);

            if(msg.type == type && msg.code == code && ip.equals(address.get(i))) {
                number ++;
                messages.remove(i);
                address.remove(i);
                times.remove(i);
            }

        }

        return number;
    }

    /**
     * removeAll(ip : InetAddress)
     *
     * Remove all requests with the IP : ip
     *
     * @param ip : InetAddress
     *
     * @return int
     */
    public synchronized int removeAll(InetAddress ip) {
        UnitedMessage msg;
        int number = 0;

        for(int i = 0; i < messages.size(); i ++) {
            msg = messages.get(i);

            if(ip.equals(address.get(i))) {
                number ++;
                messages.remove(i);
                address.remove(i);
                times.remove(i);
                // Step back so the entry shifted into index i is checked next.
                i--;
            }
        }

        return number;
    }

    /**
     * get(type : int, code : int, ip : InetAddress)
     *
     * Get the first message matching type, code and ip.
     *
     * @param type : int
     * @param code : int
     * @param ip   : InetAddress
     *
     * @return UnitedMessage
     */
    public synchronized UnitedMessage get(int type, int code, InetAddress ip) {
        UnitedMessage msg;

        for(int i = 0; i < messages.size(); i ++) {
            msg = messages.get(i);

            if(msg.type == type && msg.code == code && ip.equals(address.get(i))) {
                return msg;
            }
        }

        return null;
    }

    /**
     * Ignore some type and messages
     *
     * @param type : int
     * @param code : int
     *
     * @return boolean
     */
    protected synchronized boolean ignore(int type, int code) {
        // Tracking is skipped for discovery, for every OTA code, and for the smart codes of the
        // control type.
        if(type == UnitedCommands.Type.basic && code == UnitedCommands.Code.discovery) {
            return true;
        }

        if(type == UnitedCommands.Type.ota) {
            return true;
        }

        if(type == UnitedCommands.Type.control && code >= UnitedCommands.Code.smart_start) {
            return true;
        }

        return false;
    }

    public synchronized void clear(Device device) {
        int i = 0;

        while(i < times.size()) {
            // Matches with Network.compare rather than equals, removing every request for the
            // device's ip.
            if(Network.compare(address.get(i), device.getIp())) {
                Log.d("manager_request", "Removing request " + i);

                address.remove(i);
                times.remove(i);
                messages.remove(i);
                i--;
            }

            i ++;
        }
    }
}
