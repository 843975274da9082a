/*
 * Maps a device's company and model to Android raw resource IDs for its firmware and flash files.
 * It builds each name from the model name plus a suffix, and uses a "default" name when the
 * model-specific file is absent. A result comes back only when every ID resolves; otherwise it is
 * null. readBinaryFile then loads a resource and swaps each 4-byte word's byte order.
 * compareArrays checks two loaded images for equality.
 */
package velvefen.sicc.tool;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.configuration.Hardware;
import velvefen.sicc.ui.MainActivity;

import java.io.InputStream;
import java.util.Arrays;

public class ResourceManager {

    final static String TAG = "resource_manager";

    /**
     * Resource names are a model name or this prefix plus one of the suffixes below.
     */
    final static String prefix_default = "default";
    final static String sufix_heat_table = "_heat_table";
    final static String sufix_descr = "_dscr";
    final static String sufix_params = "_params";
    final static String sufix_user0 = "_user0";
    final static String sufix_user1 = "_user1";

    public static int getDefaultFirmwareDescriptor() {
        return R.raw.default_dscr;
    }

    public static int[] getFirmwareResources(Device device) {
        Log.d(TAG, "Get FW resources for " + device);
        int company, model;
        try {
            // Any failure reading the hardware, including a null configuration, ends in a null
            // result.
            Hardware hw = device.getConfiguration().getHardware();
            company = hw.getCompany();
            model = hw.getModel();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Log.d(TAG, "Resrource company model:" + company + "," + model);
        return getFirmwareResources(company, model);
    }

    public static int[] getFirmwareResources(int company, int model) {
        Log.d(TAG, "Get FW resources for " + company + ":" + model);
        String resString = UnitedParams.getModelName(company, model);
        Log.d(TAG, "Name is: " + resString);
        if (resString == null) {
            return null;
        }

        // Order is descriptor, user0 file, user1 file.
        int[] ret = new int[3];

        // Only the descriptor has a default fallback. The user files must exist per model.
        ret[0] = getRawResourceID(resString + sufix_descr);
        if (ret[0] == 0) {
            ret[0] = getRawResourceID(prefix_default + sufix_descr);
        }

        Log.d(TAG, "Get resource " + resString + sufix_user0);
        // Spaces become underscores only for the user file names; the descriptor and flash names
        // keep the model name as is.
        ret[1] = getRawResourceID((resString + sufix_user0).replace(' ', '_'));
        ret[2] = getRawResourceID((resString + sufix_user1).replace(' ', '_'));

        Log.d("tesla_test", "res[0]=" + ret[0] + "," + ret[1] + "," + ret[2]);
        // Any unresolved ID makes the whole result null, so callers never get a partial set.
        for (int i = 0; i < ret.length; ++i) {
            if (ret[i] == 0) {
                return null;
            }
        }

        return ret;
    }

    private static int getRawResourceID(String resName) {
        // getIdentifier returns 0 when no raw resource has that name, which is why 0 means
        // "missing" above.
        return MainActivity.instance.getResources().getIdentifier(resName, "raw", MainActivity.instance.getPackageName());
    }

    public static int[] getFlashResources(Device device) {
        Log.d(TAG, "Get flash resources for " + device);
        int company, model;
        try {
            Hardware hw = device.getConfiguration().getHardware();
            company = hw.getCompany();
            model = hw.getModel();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return getFlashResources(company, model);
    }

    public static int[] getFlashResources(int company, int model) {
        String resString = UnitedParams.getModelName(company, model);
        Log.d(TAG, "Get resources for " + company + "," + model + "=" + resString);
        if (resString == null)
            return null;

        // Order is heat table, then params. Each falls back to the default name on its own.
        int[] ret = new int[2];

        Log.d(TAG, "Get resources for " + resString + sufix_heat_table);
        ret[0] = getRawResourceID(resString + sufix_heat_table);
        if (ret[0] == 0) {
            Log.d(TAG, "Get resources2 for " + prefix_default + sufix_heat_table);
            ret[0] = getRawResourceID(prefix_default + sufix_heat_table);
        }
        Log.d(TAG, "Get resources for " + resString + sufix_params);
        ret[1] = getRawResourceID(resString + sufix_params);
        if (ret[1] == 0) {
            ret[1] = getRawResourceID(prefix_default + sufix_params);
        }

        Log.d(TAG, "Check if is 0");
        for (int i = 0; i < ret.length; ++i) {
            if (ret[i] == 0) {
                return null;
            }
        }
        Log.d(TAG, "Return " + ret);
        return ret;
    }

    //Reads a raw resource and reverses the byte order of each 4-byte word
    public static byte[] readBinaryFile(int resid) {
        if (resid == 0)
            return null;

        try {
            InputStream inputStream = MainActivity.instance.getApplicationContext().getResources().openRawResource(resid);
            inputStream.mark(0);
            // The buffer size is taken from available(). It is pre-filled with 0xff, so bytes the
            // read does not deliver stay 0xff.
            byte[] byt = new byte[inputStream.available()];
            Arrays.fill(byt, (byte) 0xff);
            inputStream.read(byt, 0, inputStream.available());
            inputStream.close();

            int len = byt.length;
            // Only whole words are swapped, e.g. 10 bytes swap the first 8 and leave the last 2 as
            // read.
            if (byt.length % 4 != 0) {
                Log.d("binary_file_read", "Truncat len from " + len + " to " + (len - (len % 4)));
                len -= (len % 4);
            }

            // Swaps bytes 0 and 3, then 1 and 2, reversing each word in place.
            for (int i = 0; i < len; i += 4) {
                byte tmp;
                tmp = byt[i + 3];
                byt[i + 3] = byt[i];
                byt[i] = tmp;
                tmp = byt[i + 1];
                byt[i + 1] = byt[i + 2];
                byt[i + 2] = tmp;
            }
            return byt;
        } catch (Exception e) {
            Log.d(TAG, "Exception:" + e.getLocalizedMessage());
            e.printStackTrace();
        }
        // Any read error gives null, the same result as a resource ID of 0.
        return null;
    }

    public static boolean compareArrays(byte[] arr1, byte[] arr2) {
        Log.d("ResourceUpdateBoiler", "arr1=" + (arr1 != null ? arr1.length : null) + " arr2=" + (arr2 != null ? arr2.length : null));
        // A null on either side counts as unequal, even when both are null.
        if (arr1 == null || arr2 == null || arr1.length != arr2.length) {
            return false;
        } else {
            for (int i = 0; i < arr1.length; ++i) {
                if (arr1[i] != arr2[i]) {
                    return false;
                }
            }
        }
        return true;
    }
}
