/*
 * Defines the integer codes for device types and turns a code into a display name. The names and
 * codes arrays are read from MainActivity.instance's resources when the class is initialized, so
 * that activity must exist before first use. getByCode searches these arrays, and check accepts a
 * fixed set of the constants.
 */
package velvefen.sicc.device;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;

public class DevTypes {
    public static final int universal = 0x00;
    public static final int test = 0x01;

    public static final int power_switch = 0x10;
    public static final int relayX1 = 0x11;
    public static final int relayX5 = 0x12;

    public static final int boiler = 0x20;
    public static final int central_heater = 0x21;
    public static final int lunos = 0x30;
    public static final int rdw11 = 0x40;

    /**
     * names and codes are parallel: the name at index i belongs to the code at index i, and
     * getByCode depends on that pairing.
     */
    public static final String[] names = MainActivity.instance.getResources().getStringArray(R.array.device_type);
    public static final int[] codes = MainActivity.instance.getResources().getIntArray(R.array.device_type_codes);

    /** Get the name of an code id */
    public static final String getByCode(int code) {
        String name = null;
        for(int i = 0; i < codes.length; i++) {
            if(code == codes[i]) {
                name = names[i];
                break;
            }
        }

        // A code with no match gets the unknown-device text plus the code in decimal, so 0x50
        // gives that text followed by "[80]".
        if(name == null) {
            name = MainActivity.instance.getResources().getString(R.string.device_unknown) + "[" + code + "]";
        }

        return name;
    }

    /**
     * True only for the seven types in the switch, so universal (0x00) and test (0x01) return
     * false.
     */
    public static final boolean check(int code) {
        switch(code) {
            case boiler:
            case central_heater:
            case lunos:
            case rdw11:
            case power_switch:
            case relayX5:
            case relayX1:
                return true;
            default:
                return false;
        }
    }
}
