package velvefen.sicc.tool;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * UDP
 * A simple class to handle UDP communication.
 */
public class UDP {

    /**
     * Timeout in milliseconds for socket receives and for ping. It stays 0 until set, and a socket
     * timeout of 0 makes receive wait with no limit.
     */
    public static int timeout;

    /**
     * @brief Sends binary data.
     * @param address The address to send the data to.
     * @param port The port to which to send the data.
     * @param data The data to send.
     */
    public static void send(InetAddress address, int port, byte[] data) throws Exception
    {
        // Sends the whole array.
        send(address, port, data, data.length);
    }

    /**
     * @brief Sends binary data.
     * @param address The address to send the data to.
     * @param port The port to which to send the data.
     * @param data The data to send.
     * @param length The size of the data.
     */
    public static void send(InetAddress address, int port, byte[] data, int length) throws Exception
    {
        // Each call opens its own socket and closes it on both the success and the failure path.
        // The original exception is then rethrown.
        DatagramSocket socket = null;

        try {
            DatagramPacket message = new DatagramPacket(data, length, address, port);
            socket = new DatagramSocket();

            socket.setSoTimeout(timeout);
            socket.send(message);
            socket.close();        }

        catch (Exception e) {
            if (socket != null)
                socket.close();
            throw e;
        }
    }

    /**
     * @brief Listens for incomming data and receives it.
     * @param address The address on which to listen.
     * @param port The port on which to listen.
     * @param size The size of the data to receive.
     * @return The data received.
     */
    public static byte[] receive(InetAddress address, int port, int size) throws Exception
    {
        DatagramSocket socket = null;
        // The result is always size bytes long. A shorter datagram leaves the trailing bytes at
        // zero, and a longer one is cut to size.
        byte[] buffer = new byte[size];

        try {
            DatagramPacket message = new DatagramPacket(buffer, size, address, port);
            // Binds the local port, so this fails while another socket holds that port.
            socket = new DatagramSocket(port);
            socket.setSoTimeout(timeout);
            socket.receive(message);
            socket.close();
        }

        catch (Exception e) {
            if (socket != null)
                socket.close();
            throw e;
        }

        return buffer;
    }

    /**
     * @brief Sends data to an address and port and waits for data on the same port.
     * @param address The address to send to and listen at.
     * @param port The port to send to and to listen at.
     * @param data The data to send.
     * @param responseSize The size of the data to receive.
     * @return The data received.
     */
    public static byte[] exchange(InetAddress address, int port, byte[] data, int responseSize) throws Exception
    {
        DatagramSocket socket = null;

        try {
            // Set up variables
            DatagramPacket dataPacket = new DatagramPacket(data, data.length, address, port);
            // The local socket is bound to the same port number it sends to, so the reply must
            // come back to that port. This fails if the port is already bound on this host.
            socket = new DatagramSocket(port);
            // Set up timeout
            socket.setSoTimeout(timeout);
            // Send data
            socket.send(dataPacket);

            byte[] receiveBuffer = new byte[responseSize];
            // Fill a packet with a buffer to receive
            DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, responseSize, address, port);
            // Wait for a packet to show up
            socket.receive(receivePacket);
            // Disconnect
            socket.close();

            // Return it
            return receiveBuffer;
        }

        catch (Exception e) {
            if (socket != null)
                socket.close();
            throw e;
        }
    }

    /**
     * @brief Checks if an address is reachable.
     * @param address The address to reach.
     * @return true if the address is reachable, false otherwise.
     */
    public static boolean ping(String address) throws Exception
    {
        try {
            // Resolving a host name can block on a DNS lookup. An unknown name throws
            // UnknownHostException to the caller.
            InetAddress target = InetAddress.getByName(address);
            return target.isReachable(timeout);
        }

        catch (Exception e) {
            throw e;
        }
    }
}
