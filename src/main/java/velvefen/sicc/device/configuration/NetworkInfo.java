/*
 * Holds the network settings block placed after FirmwareInfo: a wifi mode byte, a 2-byte time,
 * DHCP client and server flags, soft IP, gateway and netmask, and a 6-byte MAC. encode and decode
 * convert the three addresses between dotted strings and 4 bytes through Coder, and check tests
 * them by encoding into a scratch buffer. As a UIPart, getElements builds four elements, of which
 * only the wifi mode dropdown is read back by setElements. The mode is stored 1-based and shown as
 * a 0-based list index.
 */
package velvefen.sicc.device.configuration;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.base.UIPart;
import velvefen.sicc.ui.element.UIText;
import velvefen.sicc.ui.element.edit.UIEditEntry;

import java.util.ArrayList;
import java.util.Arrays;

public class NetworkInfo implements UnitedDataInterface, UIPart {
    /**
     * The block follows FirmwareInfo and is 28 bytes long.
     */
    static int position = FirmwareInfo.position + FirmwareInfo.length;
    static int length = 4 * 7;
    // Padding offsets inside the data block
    static int pos_offset = 3;
    static int pos_offset1 = 1;
    static int pos_wifi_mode = 0;
    static int pos_time = pos_offset1 + 1;
    static int pos_dhcp_client = pos_offset1 + 3;
    static int pos_dhcp_server = pos_offset1 + 4;
    static int pos_soft_ip = pos_offset + 5;
    static int pos_soft_gateway = pos_offset + 9;
    static int pos_soft_netmask = pos_offset + 13;
    static int pos_soft_mac = pos_offset + 17;
    public byte wifi_mode;
    public int time;
    public boolean dhcp_client;
    public boolean dhcp_server;
    public String soft_ip;
    public String soft_gateway;
    public String soft_netmask;
    /**
     * Each instance allocates its own MAC array. The copy constructor copies the contents, so
     * copies do not share it.
     */
    public byte mac[] = new byte[6];

    public static int mode_dual = 4;

    public NetworkInfo() {
    }

    public NetworkInfo(NetworkInfo n) {
        wifi_mode = n.wifi_mode;
        time = n.time;
        dhcp_client = n.dhcp_client;
        dhcp_server = n.dhcp_server;

        soft_ip = n.soft_ip;
        soft_gateway = n.soft_gateway;
        soft_netmask = n.soft_netmask;

        for(int i = 0; i < 6; i++)
            mac[i] = n.mac[i];
    }

    @Override
    public byte[] encode() {
        byte[] buffer = new byte[length()];

        buffer[pos_wifi_mode] = wifi_mode;

        Coder.encodeInt2B(buffer, pos_time, time);

        // The new buffer is zeroed, so a false flag needs no write and stays 0.
        if (dhcp_client)
            buffer[pos_dhcp_client] = 1;
        if (dhcp_server)
            buffer[pos_dhcp_server] = 1;

        Coder.encodeIpAsString(buffer, pos_soft_ip, soft_ip);
        Coder.encodeIpAsString(buffer, pos_soft_gateway, soft_gateway);
        Coder.encodeIpAsString(buffer, pos_soft_netmask, soft_netmask);

        for(int i = 0; i < 6; i++)
            buffer[pos_soft_mac + i] = mac[i];

        return buffer;
    }

    @Override
    public boolean decode(byte[] buffer, int p) {
        // Every field is overwritten. The method returns false whatever the data, so this block
        // never reports a change to its caller.
        wifi_mode = buffer[p + pos_wifi_mode];
        time = Coder.decodeInt2B(buffer, p + pos_time);
        dhcp_client = buffer[p + pos_dhcp_client] != 0;
        dhcp_server = buffer[p + pos_dhcp_server] != 0;

        soft_ip = Coder.decodeIpAsString(buffer, p + pos_soft_ip);
        soft_gateway = Coder.decodeIpAsString(buffer, p + pos_soft_gateway);
        soft_netmask = Coder.decodeIpAsString(buffer, p + pos_soft_netmask);

        for(int i = 0; i < 6; i++)
            mac[i] = buffer[p + pos_soft_mac + i];

        return false;
    }

    @Override
    public boolean check() {
        // Invalid wifi mode
        if(wifi_mode > 5 || wifi_mode < 0) {
            return false;
        }

        // time must fit the two bytes that encodeInt2B writes, 0 to 65535.
        if(time < 0 || time > 0xffff) {
            return false;
        }

        try {
            // Each address is encoded in turn into the same 4-byte scratch buffer at offset 0,
            // only to see whether Coder rejects it. Any exception marks the block invalid.
            byte test[] = new byte[4];
            Coder.encodeIpAsString(test, 0, soft_ip);
            Coder.encodeIpAsString(test, 0, soft_gateway);
            Coder.encodeIpAsString(test, 0, soft_netmask);
        }
        catch (Exception e) {
            return false;
        }

        return true;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public int position() {
        return position;
    }

    @Override
    public String toString() {
        return MainActivity.instance.getResources().getString(R.string.network) + "\n-" +
                MainActivity.instance.getResources().getString(R.string.network_mode_wifi) + ": " + wifi_mode + "\n-" +
                MainActivity.instance.getResources().getString(R.string.network_mode_time) + ": " + time + "\n-" +
                MainActivity.instance.getResources().getString(R.string.network_dhcp_client) + ": " + dhcp_client + "\n-" +
                MainActivity.instance.getResources().getString(R.string.network_dhcp_server) + ": " + dhcp_server + "\n-" +
                MainActivity.instance.getResources().getString(R.string.network_ip_address) + ": " + soft_ip + "\n-" +
                MainActivity.instance.getResources().getString(R.string.network_gateway) + ": " + soft_gateway + "\n-" +
                MainActivity.instance.getResources().getString(R.string.network_netmask) + ": " + soft_netmask + "\n-" +
                MainActivity.instance.getResources().getString(R.string.network_mac) + ": " + macToString() + "\n";
    }

    public String macToString() {
        // Masking with 0xff turns signed bytes into 0 to 255, so a byte of -1 prints as 255 rather
        // than a negative value.
        return String.format(
                MainActivity.instance.getResources().getString(R.string.format_mac),
                mac[0] & 0xff, mac[1] & 0xff, mac[2] & 0xff,
                mac[3] & 0xff, mac[4] & 0xff, mac[5] & 0xff);
    }

    /**
     * Must equal the number of elements getElements adds. setElements uses it to check bounds.
     */
    public int elementNumber() {
        return 4;
    }

    public ArrayList<UIElement> getElements() {
        ArrayList<UIElement> elements = new ArrayList<UIElement>();

        elements.add(new UIText(MainActivity.instance.getResources().getString(R.string.network).toUpperCase()));
        elements.add(new UIText(MainActivity.instance.getResources().getString(R.string.network_mode)));
        // Stored mode 1 selects the first list entry. A stored mode of 0 passes index -1.
        elements.add(new UIEditEntry(getWiFiModeList(), wifi_mode - 1));
        elements.add(new UIText(""));

        return elements;
    }

    public boolean setElements(ArrayList<UIElement> elements, int p) throws Exception {
        // p is where this part's elements start in a list shared with other parts, so at least p +
        // 4 entries are needed.
        if (elements.size() < elementNumber() + p)
            throw new Exception("Elements list not large enough");

        boolean ret = false;

        // Read all UI Entries
        int new_wifi_mode = (byte)((((UIEditEntry)elements.get(p + 2)).getSelected() + 1) & 0xff);

        // Returns true only when the selected mode differs from the stored one.
        if(wifi_mode != new_wifi_mode) {
            ret = true;
            wifi_mode = (byte)new_wifi_mode;
        }

        return ret;
    }

    public boolean checkElements(ArrayList<UIElement> elements, int p) throws Exception {
        return true;
    }

    public static ArrayList<String> getWiFiModeList() {
        return new ArrayList<String>(Arrays.asList(
                MainActivity.instance.getResources().getStringArray(R.array.wifi_mode)));
    }

    public boolean compare(NetworkInfo ni) {
        return true;
    }
}
