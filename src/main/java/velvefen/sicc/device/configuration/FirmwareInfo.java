/*
 * Holds the firmware identity block of the device configuration: a userbin byte, three version
 * bytes (major, minor, revision) and a 32-byte name, placed right after the BasicInfo block.
 * decode reads that block from a shared buffer at an offset and reports whether any of the version
 * bytes changed, and encode writes the same layout back. initFromDescriptor fills the same fields
 * from a raw text resource instead. compareTo and compareVersions order versions component by
 * component, and canRemote uses that ordering against a 1.5 minimum. toString and
 * initFromDescriptor need MainActivity.instance to be set.
 */
package velvefen.sicc.device.configuration;

import android.content.Context;
import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.device.Device;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.ui.MainActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

// Information for the firmware version
public class FirmwareInfo implements UnitedDataInterface, Comparable<FirmwareInfo> {
    /**
     * Minimum firmware for remote access, checked by canRemote: 1.5.x passes, 1.4.x fails.
     */
    private static final int minimum_remote_major = 1;
    private static final int minimum_remote_minor = 5;
    /**
     * The block begins where the BasicInfo block ends. Its 36 bytes are userbin at 0, the version
     * at 1 to 3, and the name at 4 to 35.
     */
    public static int position = BasicInfo.position + BasicInfo.length;
    public static int length = 4 + 32;
    public static int pos_userbin = 0;
    public static int pos_version = 1;
    public static int pos_name = 4;
    protected byte userbin;
    protected byte v1;
    protected byte v2;
    protected byte v3;
    protected String name;

    /**
     * An all-zero version is what isValid and check treat as "no version". name stays null, so
     * check fails until decode or initFromDescriptor fills it.
     */
    public FirmwareInfo() {
        v1 = 0;
        v2 = 0;
        v3 = 0;
    }

    public FirmwareInfo(FirmwareInfo info) {
        userbin = info.userbin;
        name = info.name;
        v1 = info.v1;
        v2 = info.v2;
        v3 = info.v3;
    }

    // Returns userbin
    // Parameters: Resource file
    public int initFromDescriptor(int id) {
        // Read from descriptor file
        try {
            // This reads the application context through the static MainActivity.instance, so the
            // activity must already exist.
            Context context = MainActivity.instance.getApplicationContext();
            InputStream in_s = context.getResources().openRawResource(id);

            // The descriptor is five text lines: name, major, minor, revision, userbin. A missing
            // line makes readLine return null and parseInt throw, which returns -1 below. Fields
            // parsed before the failure keep their new values.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(in_s))) {
            name = in.readLine();
            // The byte cast keeps only the low 8 bits, so a line of 300 is stored as 44.
            v1 = (byte) Integer.parseInt(in.readLine());
            v2 = (byte) Integer.parseInt(in.readLine());
            v3 = (byte) Integer.parseInt(in.readLine());

            // The userbin line is returned to the caller and is not stored in the userbin field.
            return Integer.parseInt(in.readLine());
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public byte[] encode() {
        // The buffer starts zeroed, so any part of the 32 name bytes that Coder.encodeString does
        // not write stays 0.
        byte[] sbuf = new byte[length()];

        sbuf[pos_userbin] = userbin;

        sbuf[pos_version] = v1;
        sbuf[pos_version + 1] = v2;
        sbuf[pos_version + 2] = v3;

        Coder.encodeString(sbuf, pos_name, name);

        return sbuf;
    }

    @Override
    public boolean decode(byte[] sbuf, int p) {
        // The result is true only when a version byte differs from the value held before. Changes
        // to userbin or the name are stored but not reported.
        boolean ret = false;

        // Data to check
        byte new_userbin = sbuf[p + pos_userbin];
        byte new_major = sbuf[p + pos_version];
        byte new_minor = sbuf[p + pos_version + 1];
        byte new_revision = sbuf[p + pos_version + 2];
        String new_name = Coder.decodeString(sbuf, p + pos_name, 32);

        userbin = new_userbin;

        // Compare to new values with old ones
        if(v1 != new_major) {
            Log.d("config_decode_fwinfo", "Different " + v1 + "!=" + new_major);
            ret = true;
        }
        v1 = new_major;
        if(v2 != new_minor) {
            Log.d("config_decode_fwinfo", "Different " + v2 + "!=" + new_minor);
            ret = true;
        }
        v2 = new_minor;
        if(v3 != new_revision) {
            Log.d("config_decode_fwinfo", "Different " + v3 + "!=" + new_revision);
            ret = true;
        }
        v3 = new_revision;
        name = new_name;

        Log.d("config_decode_fwinfo", "Different config decoded:" + ret);

        return ret;
    }

    @Override
    public boolean check() {
        if(name == null) {
            return false;
        }

        // A version of 0.0.0 is rejected, the same rule isValid applies.
        if(v1 == 0 && v2 == 0 && v3 == 0) {
            return false;
        }

        // userbin must be 0 or 1.
        if(userbin < 0 || userbin > 1) {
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
        return MainActivity.instance.getResources().getString(R.string.firmware) + "\n-" +
                MainActivity.instance.getResources().getString(R.string.fw_name) + ":" + name + "\n-" +
                MainActivity.instance.getResources().getString(R.string.fw_version) + ":" +
                v1 + "." + v2 + "." + v3 + "\n-" +
                MainActivity.instance.getResources().getString(R.string.fw_userbin) + ":" +
                userbin + "\n";
    }

    public String toStringMenu() {
        return v1 + "." + v2 + "." + v3;
    }

    /**
     * Components compare as signed bytes, major first, then minor, then revision. For example,
     * 1.5.0 against 1.4.9 returns 1 at the minor step.
     */
    public int compareTo(FirmwareInfo firmwareInfo) {
        if (v1 > firmwareInfo.v1)
            return 1;
        else if (v1 < firmwareInfo.v1)
            return -1;
        else if (v2 > firmwareInfo.v2)
            return 1;
        else if (v2 < firmwareInfo.v2)
            return -1;
        else if (v3 > firmwareInfo.v3)
            return 1;
        else if (v3 < firmwareInfo.v3)
            return -1;
        else
            return 0;
    }

    // Sets Major, Minor and Revision to versions bytes
    // Parameters: versions byte array
    public void setVersions(byte[] versions) {
        // The array must hold at least three elements. Only the first three are used.
        v1 = versions[0];
        v2 = versions[1];
        v3 = versions[2];
    }

    // Returns byte array with [major, minor, revision] numbers as bytes in it
    public byte[] getVersions() {
        // A new array is built on each call, so the caller can change it without touching this
        // object.
        byte[] versions = new byte[3];

        versions[0] = v1;
        versions[1] = v2;
        versions[2] = v3;

        return versions;
    }

    // Compare passed version against other
    // Equal returns 0
    // Smaller returns -1, Larger returns 1
    public int compareVersions(byte v_major, byte v_minor, byte v_rev) {
        // Same ordering as compareTo, but against loose bytes. For example, 1.5.2 compared with
        // (1, 5, 3) returns -1 at the revision step.
        if (v1 > v_major)
            return 1;
        else if (v1 < v_major)
            return -1;
        else if (v2 > v_minor)
            return 1;
        else if (v2 < v_minor)
            return -1;
        else if (v3 > v_rev)
            return 1;
        else if(v3 < v_rev)
            return -1;
        else
            return 0;
    }

    // Returns true if Version is Valid
    public boolean isValid() {
        return v1 != 0 || v2 != 0 || v3 != 0;
    }

    public String getName() {
        return name;
    }

    public boolean compare(FirmwareInfo fw) {
        return true;
    }

    // Returns true if SICC and eBoard can be communicated with remotely
    // Relevant Versions: firmware version 1.5 or above
    public static boolean canRemote(Device d) {
        // Walks Device to Configuration to FirmwareInfo. A missing link at any step means no
        // remote access.
        Configuration c = d.getConfiguration();

        if(c == null) {
            return false;
        }

        FirmwareInfo fw = c.getFirmware();

        if(fw == null) {
            return false;
        }

        // The revision is ignored. Any major above 1 passes, so 0.9 fails, 2.0 passes, 1.4 fails
        // and 1.5 passes.
        if(fw.v1 < minimum_remote_major) {
            return false;
        }

        if(fw.v1 > minimum_remote_major) {
            return true;
        }

        if(fw.v2 < minimum_remote_minor) {
            return false;
        }

        return true;
    }
}
