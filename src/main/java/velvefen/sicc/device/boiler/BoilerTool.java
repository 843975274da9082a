/*
 * Translates between numeric boiler mode codes, the BoilerMode enum, localized labels and mode
 * icons. The int-based helpers go through getModeEnum first, so any unknown code is shown as
 * Manual. Codes 0 to 5 are listed in order by getModeList and getImageResources, while 33, 34 and
 * 35 lie outside those lists.
 */
package velvefen.sicc.device.boiler;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BoilerTool  {

    static final String TAG = "boiler_tool";
    /**
     * Mode codes 0 to 5 double as indices into getModeList and getImageResources.
     */
    public static final int mode_manual = 0;
    public static final int mode_eco = 1;
    public static final int mode_smart = 2;
    public static final int mode_timer = 3;
    public static final int mode_travel = 4;
    public static final int mode_boost = 5;
    /**
     * Shares value 5 with mode_boost, so code 5 always decodes to Boost in getModeEnum.
     */
    public static final int mode_smart2 = 5;
    /**
     * 0x21 = 33 and 0x22 = 34. Antileg uses 35, which has no named constant.
     */
    public static final int mode_limited = 0x21;
    public static final int mode_critical = 0x22;

    public enum BoilerMode {
        Manual,
        Eco,
        Smart,
        Timer,
        Travel,
        Boost,
        Limited,
        Critical,
        Antileg
    }

    /**
     * Round-trips with getModeEnum for every BoilerMode value; for example, Smart gives 2 and 2
     * gives Smart.
     */
    public static int getModeCode(BoilerMode mode) {
        switch (mode) {
            case Manual:
                return mode_manual;
            case Eco:
                return mode_eco;
            case Smart:
                return mode_smart;
            case Timer:
                return mode_timer;
            case Travel:
                return mode_travel;
            case Boost:
                return mode_boost;
            case Antileg:
                return 35;
            case Critical:
                return mode_critical;
            case Limited:
                return mode_limited;
            default:
                return -1;
        }
    }

    /**
     * Unknown codes fall back to Manual rather than failing, so 7 or -1 decode as Manual, and
     * callers cannot tell that apart from a real manual code.
     */
    public static BoilerMode getModeEnum(int id) {
        switch (id) {
            case mode_manual:
                return BoilerMode.Manual;
            case mode_eco:
                return BoilerMode.Eco;
            case mode_smart:
                return BoilerMode.Smart;
            case mode_timer:
                return BoilerMode.Timer;
            case mode_travel:
                return BoilerMode.Travel;
            case mode_boost:
                return BoilerMode.Boost;
            case mode_limited:
                return BoilerMode.Limited;
            case mode_critical:
                return BoilerMode.Critical;
            case 35:
                return BoilerMode.Antileg;
            default:
                return BoilerMode.Manual;
        }
    }

    /**
     * Labels are read from app resources through MainActivity.instance, so that instance must
     * exist when this is called.
     */
    public static String getModeString(BoilerMode mode)
    {
        switch(mode)
        {
            case Manual: return MainActivity.instance.getResources().getString(R.string.boiler_mode_manual);
            case Eco: return  MainActivity.instance.getResources().getString(R.string.boiler_mode_eco);
            case Smart: return  MainActivity.instance.getResources().getString(R.string.boiler_mode_smart);
            case Timer: return  MainActivity.instance.getResources().getString(R.string.boiler_mode_timer);
            case Travel: return  MainActivity.instance.getResources().getString(R.string.boiler_mode_travel);
            case Boost: return  MainActivity.instance.getResources().getString(R.string.boiler_mode_boost);
            case Antileg: return  MainActivity.instance.getResources().getString(R.string.boiler_mode_antileg);
            case Critical: return  MainActivity.instance.getResources().getString(R.string.boiler_mode_critical);
            case Limited: return  MainActivity.instance.getResources().getString(R.string.boiler_mode_limited);
            default: return  MainActivity.instance.getResources().getString(R.string.device_unknown);
        }
    }

    /**
     * Every listed enum value has an icon; -1 is returned only for a value outside the listed
     * cases.
     */
    public static int getModeResource(BoilerMode mode)
    {
        Log.d(TAG, "Mode:"+mode);
        switch (mode)
        {
            case Manual: return R.drawable.icon_mode_manual;
            case Eco: return R.drawable.icon_mode_eco;
            case Smart: return R.drawable.icon_mode_smart;
            case Timer: return R.drawable.icon_mode_timer;
            case Travel: return R.drawable.icon_mode_travel;
            case Boost: return R.drawable.icon_mode_boost;
            case Antileg: return R.drawable.icon_mode_antileg;
            case Critical: return R.drawable.icon_mode_critical;
            case Limited: return R.drawable.icon_mode_limited;
            default: return -1;
        }
    }

    /**
     * Icons for codes 0 to 5 in code order, so index i matches entry i of getModeList; returns a
     * new mutable list.
     */
    public static ArrayList<Integer> getImageResources()
    {
        List<Integer> list = Arrays.asList(R.drawable.icon_mode_manual, R.drawable.icon_mode_eco, R.drawable.icon_mode_smart, R.drawable.icon_mode_timer, R.drawable.icon_mode_travel, R.drawable.icon_mode_boost);
        return new ArrayList<Integer>(list);
    }


    public static String getModeString(int mode)
    {
        return getModeString(getModeEnum(mode));
    }
    public static int getModeResource(int mode)
    {
        return getModeResource(getModeEnum(mode));
    }

    /**
     * Labels for codes 0 to 5 in order, so index 2 is the Smart label; codes 33 to 35 are not
     * included.
     */
    public static ArrayList<String> getModeList()
    {
        ArrayList<String> modes = new ArrayList<String>();
        for (int i = 0; i <= 5; i++)
        {
            modes.add(getModeString(getModeEnum(i)));
        }
        return modes;
    }


}
