/*
 * Two small helpers: a hex dump of a byte array for logging, and a cap on the system font scale
 * applied to an activity's resources.
 */
package velvefen.sicc.tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

public class ToolString {

    static final String TAG =  "ToolString";

    /**
     * Formats "array[n]:" followed by each byte as 0x%02X, e.g. {1, -1} gives "array[2]: 0x01
     * 0xFF".
     */
    public static String arrayToString(byte arr[]) {
        String ret = "array["+arr.length+"]:";
        for(int i=0;i<arr.length;i++) {
            ret += " "+String.format("0x%02X", arr[i]);
        }
        return ret;
    }

    /**
     * Only caps the scale: a value above 1 becomes 1 and scaledDensity is reset to density, so sp
     * sizes equal dp sizes. A scale of 1 or less is left unchanged. The changed configuration is
     * pushed to the base context's resources.
     */
    public static void adjustFontScale(Configuration configuration, Activity activity) {
        if (configuration.fontScale > 1) {
            Log.d(TAG, "fontScale="+configuration.fontScale);
            Log.d(TAG, "font too big. scale down...");
            configuration.fontScale = 1;
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            activity.getBaseContext().getResources().updateConfiguration(configuration, metrics);
        }else {
            Log.d(TAG, "font scale ok");
        }
    }
}
