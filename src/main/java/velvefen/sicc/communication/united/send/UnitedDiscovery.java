package velvefen.sicc.communication.united.send;

import velvefen.sicc.communication.united.UnitedMessage;
import velvefen.sicc.communication.united.UnitedParams;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Broadcasts a 4-byte discovery request for one hat type. It sends once after 1 s, then every 6 s
 * while active.
 */
public class UnitedDiscovery extends Thread {
    /** Time of first send */
    static int first_send_period = 1 * 1000;
    /** Time between sends */
    static int send_period = 6 * 1000;

    /** Control if thread is running */
    public boolean isRunning = false;

    /** Control if thread is active and sending */
    public boolean isActive = false;

    /** Message to send */
    public UnitedMessage message;

    /** Datagram packet */
    public DatagramPacket packet;
    /** Socket to send packets */
    public DatagramSocket socket;

    /** Hat type for discovery poll */
    int type;

    /** Constructor of the discovery request sender */
    public UnitedDiscovery(int aHat) {
        try {
            //Set hat type for discovery request
            type = aHat;

            //Global message packer, to slightly improve performance
            message = new UnitedMessage();

            //Global datagram, to slightly improve performance
            packet = new DatagramPacket(message.data, message.data.length, UnitedParams.adr_broadcast, UnitedParams.port);

            //Global socket
            socket = new DatagramSocket();
        }
        catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /** Run for discovery request loop */
    @Override
    public void run() {
        isRunning = true;

        //Inital sleep and first send
        try {
            // An interrupt during this first wait also skips the first send, because both calls
            // share one try block.
            sleep(first_send_period);
            // This first send happens even when isActive is false.
            send_discovery();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs until isRunning is cleared; the socket is closed only after the loop ends.
        while (isRunning) {
            if(isActive)
                send_discovery();

            try {
                // An interrupt from refresh() ends this sleep early, so an active loop sends again
                // at once.
                sleep(send_period);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Close socket
        socket.close();
    }

    /** Send a discovery request */
    void send_discovery() {
        //Set message data
        message.set(0, 1, type, null);

        //Set length
        packet.setLength(4);
        // Only the first 4 bytes of message.data, the buffer the packet was built over, go out.
        try {
            //Send the packet
            socket.send(packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Refresh disco, to wake up from sleep */
    public synchronized void refresh() {
        interrupt();
    }

    /** Set active state, if not active stay sleeping */
    public synchronized void setActive(boolean aActive) {
        isActive = aActive;
    }
}
