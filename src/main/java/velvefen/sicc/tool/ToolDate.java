/*
 * Date and time helpers for the app: localized weekday names, a shift between a Monday-based day
 * index and the locale's first day of the week, and the current weekday, time of day and time zone
 * offset. The weekday name methods take a Monday-based index 0–6, while getCurrentWeekday returns
 * Monday=1 through Sunday=7. The formatters and the hours and minutes lists stay null until
 * initialize runs, and dayOffset is computed once when the class loads.
 */
package velvefen.sicc.tool;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.ui.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date/Time Management for App
 */

public class ToolDate {
    static final String TAG = "ToolDate";

    /**
     * 96 quarter hours make up 24 hours; getTimezone returns the zone offset in the same unit.
     */
    public static final int timezone_offset = 24 * 4; //Offset in quarters of an hour, 24h

    public static SimpleDateFormat full_formater;
    /**
     * SimpleDateFormat pattern: day of year, year, day name, then hour, minutes and seconds
     * without padding.
     */
    static final String full_format = "D-y-E-H:m:s";

    public static SimpleDateFormat time_formater;
    static final String time_format = "HH:mm";

    /**
     * Filled by initialize with 0–23; minutes gets 0–59.
     */
    public static ArrayList<Integer> hours;
    public static ArrayList<Integer> minutes;

    /**
     * Taken from the default locale when the class loads; a later change of locale does not update
     * it.
     */
    public static int dayOffset = getDayOffset();

    public static void initialize() {
        full_formater = new SimpleDateFormat(full_format);
        time_formater = new SimpleDateFormat(time_format);

        hours = new ArrayList<Integer>();
        for (int i = 0; i < 24; i++) {
            hours.add(i);
        }
        minutes = new ArrayList<Integer>();
        for (int i = 0; i < 60; i++) {
            minutes.add(i);
        }

        // The returned minute count is discarded.
        getCurrentTime();
    }

    //Return day String from number given, [0-6]
    public static String getDay(int day) {
        switch (day) {
            case 0:
                return MainActivity.instance.getResources().getString(R.string.day_monday);
            case 1:
                return MainActivity.instance.getResources().getString(R.string.day_tuesday);
            case 2:
                return MainActivity.instance.getResources().getString(R.string.day_wednesday);
            case 3:
                return MainActivity.instance.getResources().getString(R.string.day_thursday);
            case 4:
                return MainActivity.instance.getResources().getString(R.string.day_friday);
            case 5:
                return MainActivity.instance.getResources().getString(R.string.day_saturday);
            case 6:
                return MainActivity.instance.getResources().getString(R.string.day_sunday);
        }
        // An index outside 0–6 gives the unknown-device string followed by the number in brackets,
        // e.g. "[9]".
        return MainActivity.instance.getResources().getString(R.string.device_unknown) + "[" + day + "]";
    }

    /**
     * Turns Calendar's first day of the week (Sunday=1 to Saturday=7) into the shift of the
     * Monday-based index. Monday gives 2-2=0, then 7-0=7 and 7%7=0; Sunday gives -1, replaced by
     * 6, then 7-6=1; Saturday gives 5, then 7-5=2.
     */
    public static int getDayOffset() {
        int day = Calendar.getInstance().getFirstDayOfWeek();
        day -= 2; //Now day 0 would be monday
        if (day == -1) day = 6;
        day = 7 - day;

        day %= 7;
        Log.d(TAG, "Offset is: " + day);
        return day;
    }

    /**
     * With offset 1, index 0 becomes 6 and every other index moves down by one; with offset 2,
     * indices 0 and 1 become 5 and 6.
     */
    public static int getIndexOfDay(int day) {
        day -= dayOffset;
        if (day < 0) day += 7;

        return day;
    }

    /**
     * Same Monday-based 0–6 index as getDay, with three-letter names; getDayShort2 below does the
     * same with two-letter names.
     */
    public static String getDayShort3(int day) {
        switch (day) {
            case 0:
                return MainActivity.instance.getResources().getString(R.string.day_mon);
            case 1:
                return MainActivity.instance.getResources().getString(R.string.day_tue);
            case 2:
                return MainActivity.instance.getResources().getString(R.string.day_wed);
            case 3:
                return MainActivity.instance.getResources().getString(R.string.day_thu);
            case 4:
                return MainActivity.instance.getResources().getString(R.string.day_fri);
            case 5:
                return MainActivity.instance.getResources().getString(R.string.day_sat);
            case 6:
                return MainActivity.instance.getResources().getString(R.string.day_sun);
        }
        return MainActivity.instance.getResources().getString(R.string.device_unknown) + "[" + day + "]";
    }

    public static String getDayShort2(int day) {
        switch (day) {
            case 0:
                return MainActivity.instance.getResources().getString(R.string.day_mo);
            case 1:
                return MainActivity.instance.getResources().getString(R.string.day_tu);
            case 2:
                return MainActivity.instance.getResources().getString(R.string.day_we);
            case 3:
                return MainActivity.instance.getResources().getString(R.string.day_th);
            case 4:
                return MainActivity.instance.getResources().getString(R.string.day_fr);
            case 5:
                return MainActivity.instance.getResources().getString(R.string.day_sa);
            case 6:
                return MainActivity.instance.getResources().getString(R.string.day_su);
        }
        return MainActivity.instance.getResources().getString(R.string.device_unknown) + "[" + day + "]";
    }

    /**
     * Converts Calendar.DAY_OF_WEEK (Sunday=1 to Saturday=7) to Monday=1 through Sunday=7; the
     * final 0 is returned only for a value outside 1–7.
     */
    public static int getCurrentWeekday() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case 1:
                return 7;
            case 2:
                return 1;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 4;
            case 6:
                return 5;
            case 7:
                return 6;
        }
        return 0;
    }

    public static int getTimezone() {
        // Offset of the default zone at the current instant, daylight saving included, in quarter
        // hours of 900000 ms each: UTC+2 gives 7200000/900000 = 8, and UTC-3:30 gives -14.
        int tzone = TimeZone.getDefault().getOffset(new Date().getTime()) / (1000 * 60 * 15);

        Log.d("timezone_get_current", "Getting timezone " + tzone);
        return tzone;
    }

    public static int getCurrentTime() {
        Date d = new Date();
        // Minutes since local midnight, e.g. 14:35 gives 14*60+35 = 875.
        return d.getHours() * 60 + d.getMinutes();
    }
}
