/*
 * Compares two addresses by their host address text, ignoring case. Null arguments throw.
 */
package velvefen.sicc.tool;

import java.net.InetAddress;

public class Network {
    public static boolean compare(InetAddress addr1, InetAddress addr2) {
        if (addr1.getHostAddress().equalsIgnoreCase(addr2.getHostAddress())) {
            return true;
        } else {
            return false;
        }
    }
}
