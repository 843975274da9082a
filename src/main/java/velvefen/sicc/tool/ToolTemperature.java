/*
 * Supplies the selectable temperature values for each device model and formats temperatures held
 * in tenths of a degree. initialize parses the device_model_limits string array into parallel
 * arrays; each entry has the form "model:min:max" with the model in hex. models[i] holds the model
 * and values[i] the 5-degree steps from min to max. getTemperatureRange looks up a boiler's
 * hardware model and otherwise falls back to the first entry, so initialize must have run with at
 * least one entry.
 */
package velvefen.sicc.tool;

import velvefen.sicc.R;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.configuration.Hardware;
import velvefen.sicc.ui.MainActivity;

import java.util.ArrayList;

public class ToolTemperature {


    /**
     * Parallel to values: index i of both arrays comes from the same resource entry.
     */
    private static int[] models;
    private static ArrayList<Integer> values[];

    public static final int technicalMinimum =  10;

    public static final int minimum = 15;
    public static final int maximum = 75;
    static final int step = 5;


    public static char unit = 'C';


    public static void initialize() {
        //Get values as string array
        String vals[] = MainActivity.instance.getResources().getStringArray(R.array.device_model_limits);

        models = new int[vals.length];
        values = new ArrayList[vals.length];
        //Generate Arrays of Numbers
        for (int i=0;i< vals.length;i++) {
            String ch = vals[i];
            String split[] = ch.split(":");
            int mod = Integer.parseInt(split[0], 16);
            int min = Integer.parseInt(split[1]);
            int max = Integer.parseInt(split[2]);

            models[i] = mod;
            values[i] = generateValues(min, max);
        }

    }


    /**
     * Steps from min by 5 up to max inclusive, e.g. (15, 27) gives 15, 20, 25; a min above max
     * gives an empty list.
     */
    static ArrayList<Integer> generateValues(int min, int max ){
        ArrayList<Integer> all = new ArrayList<Integer>();
        int val = min;
        while (val <= max) {
            all.add(val);
            val += step;
        }
        return all;
    }

    public static ArrayList<Integer> getTemperatureRange(Boiler b) {
        try {
            Hardware hw = b.getConfiguration().getHardware();
            for (int i=0;i<models.length;i++) {
                if (models[i] == hw.getModel()) {
                    return values[i];
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, e.g. a boiler without configuration or hardware, returns the first
            // model's range, the same as an unmatched model.
            return values[0];
        }

        return values[0];
    }

    /**
     * Integer division drops the tenths, e.g. 235 gives "23"; getTemperatureNoUnit returns the
     * same text.
     */
    public static String getTemperature(int doubleTemp) {
        return ""+doubleTemp/10;
    }
    public static String getTemperatureNoUnit(int doubleTemp ) {
        return ""+doubleTemp/10;
    }
    /**
     * Splits tenths into the whole part and one decimal digit, e.g. 235 gives "23.5".
     */
    public static String getTemperatureDecimal(int doubleTemp) {
        int beforeComma = doubleTemp/10;
        int afterComma = doubleTemp % 10;

        return ""+beforeComma+"."+afterComma;
    }

    /**
     * Accepts minimum to maximum inclusive, so 15 and 75 pass and 14 fails.
     */
    public static boolean checkTemperature(int temperature){
        if(temperature < minimum || temperature > maximum)
            return false;
        else
            return true;
    }
}
