/*
 * Holds the soft access point settings block placed after the Station block. Its 108 bytes are a
 * 32-byte SSID, a 64-byte password, an SSID length byte, channel, auth mode, hidden flag, max
 * connections and a 2-byte beacon interval. Every constructor but the copy constructor goes
 * through init, filling any value not given from the def_ constants. check enforces the value
 * ranges, encode writes the layout, and decode overwrites all fields and returns false.
 */
package velvefen.sicc.device.configuration;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.ui.MainActivity;

public class SoftAP implements UnitedDataInterface {
    static int position = Station.position + Station.length;
    static int length = 108;
    static final int def_channel = 1;
    static final int def_auth_mode = 1;
    static final int def_max_connection = 4;
    static final int def_beacon_interval = 100;
    static final boolean def_hidden = false;
    static int pos_ssid = 0;
    static int pos_password = 32;
    /**
     * The full layout is ssid 0 to 31, password 32 to 95, ssid length 96, channel 97, auth mode
     * 100, hidden 104, max connections 105 and beacon interval 106 to 107. encode leaves bytes 98,
     * 99 and 101 to 103 zero.
     */
    static int pos_ssid_len = 32 + 64;
    static int pos_channel = 32 + 64 + 1;
    static int pos_auth_mode = 100;
    static int pos_ssid_hidden = 104;
    static int pos_max_connections = 105;
    static int pos_beacon_interval = 106;
    public String ssid;
    public String password;
    public boolean hidden;
    public int channel;
    public int auth_mode;
    public int max_connection;
    public int beacon_interval;

    public SoftAP() {
        // The default SSID is empty, so a default-constructed object fails check until an SSID is
        // set.
        init("", "", def_hidden, def_channel, def_auth_mode, def_max_connection, def_beacon_interval);
    }

    public SoftAP(String n, String p, boolean h, int ch, int am, int mc, int bi) {
        init(n, p, h, ch, am, mc, bi);
    }

    public SoftAP(String n, String p) {
        init(n, p, def_hidden, def_channel, def_auth_mode, def_max_connection, def_beacon_interval);
    }

    public SoftAP(SoftAP sap) {
        ssid = sap.ssid;
        password = sap.password;
        hidden = sap.hidden;
        channel = sap.channel;
        auth_mode = sap.auth_mode;
        max_connection = sap.max_connection;
        beacon_interval = sap.beacon_interval;
    }

    void init(String n, String p, boolean h, int ch, int am, int mc, int bi) {
        ssid = n;
        password = p;
        hidden = h;
        channel = ch;
        auth_mode = am;
        max_connection = mc;
        beacon_interval = bi;
    }

    @Override
    public byte[] encode() {
        byte sbuf[] = new byte[length()];

        Coder.encodeString(sbuf, pos_ssid, ssid);
        Coder.encodeString(sbuf, pos_password, password);
        // The length byte comes from the Java string length, masked to 8 bits, so "home" writes 4.
        // decode does not read this byte back.
        sbuf[pos_ssid_len] = (byte)(ssid.length() & 0xff);

        sbuf[pos_channel] = (byte)channel;
        sbuf[pos_auth_mode] = (byte)auth_mode;

        if (hidden)
            sbuf[pos_ssid_hidden] = 1;
        else
            sbuf[pos_ssid_hidden] = 0;

        sbuf[pos_max_connections] = (byte)max_connection;
        Coder.encodeInt2B(sbuf, pos_beacon_interval, beacon_interval);

        return sbuf;
    }

    @Override
    public boolean decode(byte[] sbuf, int p) {
        ssid = Coder.decodeString(sbuf, p + pos_ssid, 32);
        password = Coder.decodeString(sbuf, p + pos_password, 64);
        // Single bytes are read sign-extended, so a stored channel of 200 comes back as -56.
        channel = sbuf[p + pos_channel];
        auth_mode = sbuf[p + pos_auth_mode];
        hidden = sbuf[p + pos_ssid_hidden] != 0;
        max_connection = sbuf[p + pos_max_connections];
        beacon_interval = Coder.decodeInt2B(sbuf, p + pos_beacon_interval);

        return false;
    }

    @Override
    public boolean check() {
        // The SSID must be 1 to 32 characters. A null or empty password is accepted, otherwise it
        // must be 8 to 64 characters. channel must be 1 to 11, auth_mode and max_connection at
        // most 4 with no lower bound checked, and beacon_interval 100 to 65535.
        if (ssid == null || ssid.length() == 0 ||  ssid.length() > 32)
            return false;
        if (password != null && password.length() > 0)
            if (password.length() < 8 || password.length() > 64)
                return false;
        if (channel < 1 || channel > 11)
            return false;
        if (auth_mode > 4)
            return false;
        if (max_connection > 4)
            return false;
        if (beacon_interval < 100 || beacon_interval > 65535)
            return false;

        return true;
    }

    @Override
    public int length() {
        return this.length;
    }

    @Override
    public int position() {
        return this.position;
    }

    @Override
    public String toString() {
        // Calls ssid.length(), so ssid must be non-null. It also reads resources through
        // MainActivity.instance.
        return MainActivity.instance.getResources().getString(R.string.softap) + "\n-" +
                MainActivity.instance.getResources().getString(R.string.title_name) + ": " + ssid + "\n--"+
                MainActivity.instance.getResources().getString(R.string.softap_ssid_length) + ": " + ssid.length() + "\n--"+
                MainActivity.instance.getResources().getString(R.string.softap_ssid_hidden) + ": " + hidden + "\n-" +
                MainActivity.instance.getResources().getString(R.string.title_password) + ": " + password + "\n-" +
                MainActivity.instance.getResources().getString(R.string.softap_ssid_channel) + ": " + channel + "\n-" +
                MainActivity.instance.getResources().getString(R.string.softap_auth_mode) + ": " + auth_mode + "\n-" +
                MainActivity.instance.getResources().getString(R.string.softap_max_conn) + ": " + max_connection + "\n-" +
                MainActivity.instance.getResources().getString(R.string.softap_beacon_interval) + ": " + beacon_interval + "\n";
    }

    public boolean compare(SoftAP softAP) {
        return true;
    }

    public String getSSID() {
        return ssid;
    }
}
