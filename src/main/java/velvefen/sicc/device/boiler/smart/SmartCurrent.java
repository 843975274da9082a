/*
 * Handles smart mode timing for firmware that reports a 4-byte timestamp in seconds. getTime shows
 * the time left until record_time has passed after that timestamp.
 */
package velvefen.sicc.device.boiler.smart;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.configuration.FirmwareInfo;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.ui.MainActivity;

public class SmartCurrent extends Smart {
    long timestamp;

    protected SmartCurrent(Boiler parent) {
        super(parent);
        timestamp = 0;
    }

    @Override
    public void setTime(byte[] array) {
        timestamp = 0;
        // Direct replies carry the timestamp from position 3, while MQTT payloads carry it from
        // position 0.
        timestamp = Coder.decodeInt4B(array,3);
        Log.d("smart_settime","Local Timestamp: "+timestamp);
    }

    @Override
    public void setTimeMqtt(byte[] array) {
        timestamp = 0;
        timestamp = Coder.decodeInt4B(array,0);
        Log.d("smart_settime","Local Timestamp: "+timestamp);
    }
    @Override
    public String getTime() {
        long unixdate = System.currentTimeMillis()/1000;
        // Example: a timestamp 6 days old gives gap 604800 - 518400 = 86400, so days is 1 and
        // hours is 0, which selects the big format.
        int gap = (int)(timestamp + record_time - unixdate);
        int seconds = gap % 60;
        int minutes = (gap % 3600 - seconds) / 60;
        int hours = (gap % (24*3600) - seconds - 60*minutes)/3600;
        int days = (gap - seconds - minutes*60 - hours*3600)/(24*3600);
        if(days >= 1){
            return String.format(MainActivity.instance.getResources().getString(R.string.smart_time_format_big),days,hours);
        }else{
            return String.format(MainActivity.instance.getResources().getString(R.string.smart_time_format_small),hours,minutes);
        }
    }
    public static boolean checkVersion(FirmwareInfo fi){
        // True when compareVersions against 1.5.51 returns 1.
        return fi.compareVersions((byte) 1,(byte) 5,(byte) 51) == 1;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
