/*
 * Tracks the smart mode state of a boiler and picks, from its firmware version, the subclass that
 * reads the smart mode time replies. decode and setState both update the same state. When either
 * one moves the state to recording, a smart_time control command is sent to the boiler's address.
 * The boiler's reply is then stored by a subclass through setTime or setTimeMqtt, and getTime
 * turns the stored value into text for display.
 */
package velvefen.sicc.device.boiler.smart;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.configuration.FirmwareInfo;
import velvefen.sicc.ui.MainActivity;

/**
 * There are 2 version of code for smart boilers:
 *      1.5.51 or earlier which receives the end of smart time from boiler
 *      1.5.52 or later which receives a timestamp of the smart mode
 * The app should take both version into account
 */
public abstract class Smart {
    /**
     * Holds one of the four state constants below and starts as off.
     */
    protected int smart_state = state_off;
    Boiler parent;
    public static final int state_off = 0;
    public static final int state_init = 1;
    public static final int state_record = 2;
    public static final int state_function = 3;
    public static final long record_time = 7*24*3600; // After 7 days (in seconds) recording is finished
    static int pos_smart_state = 7;

    /**
     * Any value outside the four states yields the error text.
     */
    public static String getStateName(int state){
        switch (state){
            case state_record:
                return MainActivity.instance.getResources().getString(R.string.smart_state_recording);
            case state_off:
                return MainActivity.instance.getResources().getString(R.string.smart_state_off);
            case state_init:
                return MainActivity.instance.getResources().getString(R.string.smart_state_idle);
            case state_function:
                return MainActivity.instance.getResources().getString(R.string.smart_state_on);
            default:
                return MainActivity.instance.getResources().getString(R.string.dialog_error);
        }
    }

    /**
     * Returns null when the firmware can't be read, when its first version number is 0, or when
     * neither subclass accepts the version. The older variant is checked first.
     */
    public static Smart getInstance(Boiler b){
        Smart smart = null;
        FirmwareInfo fi = null;
        try {
            fi = b.getConfiguration().getFirmware();
        }catch(Exception e){};
        if(fi == null) return null;
        if(fi.getVersions()[0] == 0) return null;
        Log.d("smart_getinstance","FI is "+fi.toString());
        if(Smart151.checkVersion(fi)){
            Log.d("smart_getinstance","Is 1.5.51");
            smart = new Smart151(b);
        }else if(SmartCurrent.checkVersion(fi)){
            Log.d("smart_getinstance","Is current");
            smart = new SmartCurrent(b);
        }
        return smart;
    }
    protected Smart(Boiler parent){
        this.parent = parent;
    }

    /**
     * Returns true only when the state byte differs from the stored state. The byte is read signed
     * and stored as an int, and offset shifts the whole layout within the array.
     */
    public boolean decode(byte[] array, int offset){
        /*
            Pos 7 = Smart state. 0 = Smart Off.
         */
        // When recording starts, request the smart mode time
        byte state = array[pos_smart_state+offset];
        if( state != smart_state) {
            smart_state = state;
            if(smart_state == state_record){
                Log.d("smart_decode","State is recording, send UnitedSmartTime");
                UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.smart_time, 0, null, parent.getIp(), UnitedParams.port);
            }
            return true;
        }
        return false;
    }

    public synchronized int getState(){
        return smart_state;
    }

    public synchronized void setState(int state){
        Log.d("smart_set_state","Set smart state "+state+" for "+parent.getName());
        // An offline boiler keeps its state, so no command is sent to it.
        if(!parent.isOnline()){
            return;
        }
        if( smart_state != state) {
            smart_state = state;
            if(smart_state == state_record){
                Log.d("smart_set_state","State is recording, send UnitedSmartTime");
                UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.smart_time, 0, null, parent.getIp(), UnitedParams.port);
            }
        }
    }
    public abstract void setTime(byte[] array);
    public abstract void setTimeMqtt(byte[] array);
    public abstract String getTime();
    /**
     * Returns 0 by default, for variants that keep no start timestamp.
     */
    public long getTimestamp(){
        return 0;
    }
}
