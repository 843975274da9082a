/*
 * Handles smart mode timing for firmware that reports the weekday and time of day at which smart
 * mode ends. setTime stores those four values, and getTime turns them into the time left until
 * that moment, in the current week or the next, formatted for display.
 */
package velvefen.sicc.device.boiler.smart;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.boiler.BoilerTool;
import velvefen.sicc.device.configuration.FirmwareInfo;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.ui.MainActivity;

import java.util.Calendar;

public class Smart151 extends Smart {
    /*
        Smart Time Set Message.
        Pos 3 = Day Of Week. -1: Off
        Pos 4 = Hour of time smart function ends
        Pos 5 = Minute of time smart function ends
        Pos 6 = Second it ends
     */

    int smart_day;
    int smart_hour;
    int smart_minute;
    int smart_second;

    protected Smart151(Boiler parent) {
        super(parent);
    }

    @Override
    public void setTime(byte[] array) {
        // The values are read as signed bytes, so a day of -1 marks smart mode as off. When such a
        // reply arrives while the boiler is in Smart mode, another smart_time request is sent.
        smart_day = array[3];
        smart_hour = array[4];
        smart_minute = array[5];
        smart_second = array[6];
        Log.d("boiler_settime",parent.getName()+"Got time "+smart_day+"-"+smart_hour+":"+smart_minute+":"+smart_second);
        if(smart_day == -1 && parent.getBoiler().getMode() == BoilerTool.getModeCode(BoilerTool.BoilerMode.Smart)) {
            UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.smart_time, 0, null, parent.getIp(), UnitedParams.port);
        }
    }

    @Override
    public void setTimeMqtt(byte[] array) {
        // This variant stores nothing from MQTT; the timestamp is only logged.
        Log.d("smart_settime","Timestamp: "+ Coder.decodeInt4B(array, 0));
    }

    @Override
    public String getTime() {
        Log.d("smart_time_update","Smart="+String.format("%02d:%02d:%02d:%02d",smart_day,smart_hour,smart_minute,smart_second));
        // The end is placed one week ahead, and now is shifted a week only when it is before the
        // end in this week. This handles a week wrap. Example: end on Tuesday (2) at 10:00:00, now
        // Monday (1) at 09:00:00: s_end = 813600, now = 723600, diff = 90000, which is 1 day 1
        // hour.
        int s_end = (smart_day + 7)*24*3600 + smart_hour*3600 + smart_minute*60 + smart_second;
        Calendar calendar = Calendar.getInstance();
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday first, so the weekday is remapped to a Monday-first scale from 1
        // to 7, which is then compared against smart_day.
        switch (weekday){
            case Calendar.MONDAY:
                weekday = 1;
                break;
            case Calendar.TUESDAY:
                weekday = 2;
                break;
            case Calendar.WEDNESDAY:
                weekday = 3;
                break;
            case Calendar.THURSDAY:
                weekday = 4;
                break;
            case Calendar.FRIDAY:
                weekday = 5;
                break;
            case Calendar.SATURDAY:
                weekday = 6;
                break;
            case Calendar.SUNDAY:
                weekday = 7;
                break;
            default:
                weekday = 0;
        }
        Log.d("smart_time_update","Now="+String.format("%02d:%02d:%02d:%02d",weekday,calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND)));
        int now = weekday*24*3600 + calendar.get(Calendar.HOUR_OF_DAY)*3600 + calendar.get(Calendar.MINUTE)*60 + calendar.get(Calendar.SECOND);
        if(now < s_end - 7 * 24 * 3600) {
            Log.d("smart_time_update","Adding a week");
            now += 7 * 24 * 3600;
        }
        int diff = s_end - now;
        Log.d("smart_time_update","Stop time: "+diff);
        // The difference in seconds is split into parts. For example, diff 3725 gives seconds 5,
        // minutes (125 - 5) / 60 = 2, hours (3725 - 5 - 120) / 3600 = 1 and days 0, which selects
        // the small hours and minutes format.
        int seconds = diff % 60;
        int minutes = (diff % 3600 - seconds) / 60;
        int hours = (diff % (24*3600) - seconds - 60*minutes)/3600;
        int days = (diff - seconds - minutes*60 - hours*3600)/(24*3600);
        // With MainActivity.debug set, all four parts are shown whatever their size.
        if(MainActivity.debug){
            return " "+String.format("%02d:%02d:%02d:%02d",days,hours,minutes,seconds);
        }
        if(days >= 1){
            return String.format(MainActivity.instance.getResources().getString(R.string.smart_time_format_big),days,hours);
        }else{
            return String.format(MainActivity.instance.getResources().getString(R.string.smart_time_format_small),hours,minutes);
        }
    }

    /**
     * True when compareVersions against 1.5.52 returns -1; getInstance checks this before
     * SmartCurrent.
     */
    public static boolean checkVersion(FirmwareInfo fi){
        return fi.compareVersions((byte) 1,(byte) 5,(byte) 52) == -1;
    }
}
