/*
 * Listens for protocol messages on a UDP port and starts one UnitedParser thread for each packet
 * not sent from the phone's own address. The socket is bound in the constructor; run() loops while
 * isRunning is true, reusing one packet whose buffer is the message's data array, and closes the
 * socket once the loop ends.
 */
package velvefen.sicc.communication.united.receive;

import velvefen.sicc.communication.united.UnitedMessage;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.tool.Network;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UnitedReceiver extends Thread {
    public boolean isRunning = false;
    public DatagramSocket socket;
    public DatagramPacket packet;
    public UnitedMessage message;

    public UnitedReceiver(int port) {
        try {
            message = new UnitedMessage();
            packet = new DatagramPacket(message.data, message.data.length);

            socket =  new DatagramSocket(port);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void run() {
        // Without a socket, as when the port was taken, there is nothing to receive.
        if (socket == null) return;
        isRunning = true;

        while(isRunning) {
            try {
                socket.receive(packet);

                if(!Network.compare(packet.getAddress(), UnitedParams.local_ip)) {
                    // data_length must be set before the parser clones the message, because the
                    // shared buffer is overwritten by the next receive.
                    message.data_length = packet.getLength();
                    new UnitedParser(message, packet.getAddress());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        socket.close();
    }
}
