/*
 * Holds the last known state of one boiler and converts it to and from byte frames: power, relay,
 * setpoint, mode and two temperatures. decode reads a received frame at an offset. It updates each
 * field that differs and returns whether anything changed, then passes the same frame to the Smart
 * object and hands the bytes from offset 10 to the parent's problem parser. encode writes only a
 * 4-byte command with power, setpoint and mode. The public setters do nothing while the parent
 * Boiler is offline. Every accessor is synchronized on the instance, so decoding and UI reads do
 * not interleave.
 */
package velvefen.sicc.device.boiler;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.device.boiler.smart.Smart;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.tool.ToolDate;
import velvefen.sicc.ui.MainActivity;

public class DataBoiler implements UnitedDataInterface {
    public final static String TAG = "databoilerudi";

    /**
     * Byte offsets inside a frame, added to the caller's pos. Setpoint and both temperatures are
     * read as two-byte values, which is why offsets 2, 5 and 9 have no field of their own.
     */
    static int pos_on=0;
    static int pos_setpoint=1;
    static int pos_mode=3;

    static int pos_temperature_high=4;
    static int pos_relay=6;
    static int pos_smart_state = 7;
    static int pos_temperature_low = 8;

    static int pos_errors = 10;
    protected boolean power=false;
    protected boolean relay=false;
    /**
     * Setpoint and temperatures are kept in tenths of a degree: the default 10 is shown as 1.0,
     * and 215 as 21.5.
     */
    protected int setpoint=10;
    protected int temperature_high =10;
    protected int temperature_low = 10;
    protected int mode;

    protected Smart smart=null;
    protected int td_day=0;
    protected int td_hour=0;
    protected int td_minute=0;
    protected int td_second=0;

    protected Boiler parent;

    /**
     * Calls init before fetching the Smart instance, so the fields are set even if
     * Smart.getInstance reads them back through parent.
     */
    public DataBoiler(Boiler parent, int temp, int setpoint, BoilerTool.BoilerMode mode, boolean power, boolean relay){
        this.parent=parent;
        init(temp,setpoint,mode,power,relay);
        smart=Smart.getInstance(parent);
    }

    /**
     * Only temperature_high takes temp, so temperature_low keeps its default until a frame is
     * decoded. The mode enum is stored as its numeric code.
     */
    void init(int temp, int setpoint,BoilerTool.BoilerMode mode,boolean power,boolean relay){
        this.temperature_high = temp;
        this.setpoint=setpoint;
        this.mode = BoilerTool.getModeCode(mode);
        this.power=power;
        this.relay=relay;
    }

    /**
     * Fetches the Smart instance only while none is held, so repeated calls keep the first one.
     */
    public void updateSmartVersion(){
        if (this.smart==null){
            Log.d("data_boiler_smart","");
            this.smart = Smart.getInstance(parent);
        }
    }

    @Override
    public synchronized String toString() {
        // Each value is printed as whole part, a dot, then the tenths digit, e.g. 215 becomes
        // "21.5". Both temperatures use the same label, with the high one first.
        return MainActivity.instance.getResources().getString(R.string.device_on)+":"+power+"\n"+
                MainActivity.instance.getResources().getString(R.string.device_setpoint)+":"+
                setpoint/10 +"."+setpoint%10+"\n"+
                MainActivity.instance.getResources().getString(R.string.temperature)+":"+
                temperature_high /10+"."+ temperature_high %10+"\n"+
                MainActivity.instance.getResources().getString(R.string.temperature)+":"+
                temperature_low /10+"."+ temperature_low %10+"\n"+
                MainActivity.instance.getResources().getString(R.string.relay)+":"+relay+"\n"+
                MainActivity.instance.getResources().getString(R.string.device_mode)+":"+BoilerTool.getModeString(mode)+"\n";
    }
    @Override
    public synchronized byte[] encode() {
        // The size matches length(): byte 0 is power, bytes 1-2 are the setpoint, and byte 3 holds
        // the low 8 bits of the mode. Temperatures and relay are never sent.
        byte[] data=new byte[4];
        if (power)data[pos_on]=1;
        else data[pos_on]=0;
        Coder.encodeInt2B(data, pos_setpoint,setpoint);
        data[pos_mode]= (byte) (mode & 0xFF);
        return data;
    }

    @Override
    public synchronized boolean decode(byte[] data,int pos) {
        Log.d(TAG,"Parse united data");
        boolean result=false;
        // Only a byte equal to 1 means on; any other value is taken as off.
        boolean tmp=data[pos_on+pos]==1;
        if (tmp!=this.power){
            this.power=tmp;
            result=true;
        }
        int tmp0=Coder.decodeInt2B(data,pos_setpoint+pos);
        if (tmp0!=this.setpoint) {
            this.setpoint = tmp0;
            result=true;
        }
        // The mode byte is compared as unsigned (0-255), the same range that encode writes.
        if (this.mode!=(data[pos+pos_mode]&0xFF) ) {
            this.mode= (data[pos_mode+pos]&0xFF);
            result=true;
        }
        int tmp_th=Coder.decodeInt2B(data,pos_temperature_high+pos);
        if (tmp_th!=this.temperature_high) {
            this.temperature_high=tmp_th;
            result=true;
        }
        int tmp_tl=Coder.decodeInt2B(data,pos_temperature_low+pos);
        if (tmp_tl!=this.temperature_low){
            this.temperature_low=tmp_tl;
            result=true;
        }

        // A relay byte other than 0 or 1 leaves the relay unchanged and does not count as a
        // change.
        if ( (data[pos+pos_relay]==1 && !this.relay)  || (data[pos+pos_relay]==0 && this.relay)) {
            this.relay=data[pos+pos_relay]==1;
            result=true;
        }

        // a change in the smart data also counts as a change
        if (smart!=null && smart.decode(data,pos)) result=true;

        // Runs on every decode, whether or not any field changed, and its outcome does not affect
        // the returned result.
        parent.getProblems().parseUnited(data,pos+pos_errors);

        // True when at least one field, or the smart data, differed from the stored value.
        return result;
    }

    @Override
    public synchronized boolean check() {
        return true;
    }

    @Override
    public synchronized int length() {
        return 4;
    }

    @Override
    public synchronized int position() {
        // Offset 0, the power byte, is where this block starts in a frame.
        return pos_on;
    }



    /**
     * Returns an empty string when the boiler is offline or off, and "N/A" in critical mode.
     * Otherwise the setpoint is shown in whole degrees by integer division, e.g. 215 shows as 21.
     */
    public synchronized String getSetpointInfo(){
        if (this.parent.isOnline() && isPower()) {
            Log.d(TAG,"Mode is "+mode+" critical is34");
            if (mode==BoilerTool.mode_critical) return MainActivity.instance.getResources().getString(R.string.device_setpoint) + ":\t" + "N/A";
            else return MainActivity.instance.getResources().getString(R.string.device_setpoint) + ":\t" + setpoint / 10 + "" + MainActivity.instance.getResources().getString(R.string.temp_c);
        } else return "";
    }

    /**
     * Shows only temperature_high, in whole degrees. It shows "N/A" whenever the parent reports a
     * problem.
     */
    public synchronized String getTemperatureInfo(){
        if (this.parent.isOnline() && isPower()) {
            if (parent.hasProblem()) return MainActivity.instance.getResources().getString(R.string.device_current) + ":\t" + "N/A";
            else return MainActivity.instance.getResources().getString(R.string.device_current) + ":\t" +
                    temperature_high / 10 + " " + MainActivity.instance.getResources().getString(R.string.temp_c);
        }
        else return "";
    }
    /**
     * The checks run in order: disconnected comes before off, and the mode is shown only when the
     * boiler is online and powered.
     */
    public synchronized String getModeInfo(){
        if (!this.parent.isOnline()) return MainActivity.instance.getResources().getString(R.string.device_status)+": "+MainActivity.instance.getResources().getString(R.string.device_disconnected);
        if (!isPower()) return MainActivity.instance.getResources().getString(R.string.device_status)+": "+MainActivity.instance.getResources().getString(R.string.device_off);
        return MainActivity.instance.getResources().getString(R.string.device_mode)+": "+BoilerTool.getModeString(mode);
    }


    public synchronized boolean isPower() {
        return power;
    }

    /**
     * While offline the request is only logged and the stored power is left as it was.
     */
    public synchronized void setPower(boolean power) {
        Log.d(TAG, "Set power to " + power);
        if (!this.parent.isOnline()) {
            Log.d(TAG, "Isnt Online!");
            return;
        }
        this.power = power;
    }

    public synchronized boolean isRelay() {
        return relay;
    }

    public synchronized void setRelay(boolean relay) {
        if (!this.parent.isOnline()) return;
        this.relay = relay;
    }

    public synchronized int getSetpoint() {
        return setpoint;
    }

    /**
     * Whole degrees only, e.g. 215 gives "21".
     */
    public synchronized String getSetpointUI(){
        return ""+setpoint/10;
    }

    public synchronized void setSetpoint(int setpoint) {
        if (!this.parent.isOnline()) return;
        this.setpoint = setpoint;
    }

    public synchronized int getTemperature_high() {
        return temperature_high;
    }

    public synchronized void setTemperature_high(int temperature_high) {
        if (!this.parent.isOnline()) return;
        this.temperature_high = temperature_high;
    }

    public synchronized int getTemperature_low() {
        return temperature_low;
    }

    public synchronized void setTemperature_low(int temperature_low) {
        if (!this.parent.isOnline()) return;
        this.temperature_low = temperature_low;
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized BoilerTool.BoilerMode getModeEnum(){
        return BoilerTool.getModeEnum(mode);
    }

    public synchronized void setMode(int mode) {
        if (!this.parent.isOnline()) return;
        this.mode = mode;
    }

    public synchronized void setMode(BoilerTool.BoilerMode mode) {
        if (!this.parent.isOnline()) return;
        this.mode = BoilerTool.getModeCode(mode);
    }

    /**
     * Mode codes below 6 count as normal.
     */
    public synchronized boolean normalMode(){
        return mode<6;
    }

    public synchronized Smart getSmart() {
        return smart;
    }

    /**
     * Only stores the values; getTimeAndDate formats them.
     */
    public synchronized void setTimeAndDate(int td_day, int td_hour, int td_minute, int td_second){
        this.td_day=td_day;
        this.td_hour=td_hour;
        this.td_minute=td_minute;
        this.td_second=td_second;
    }

    /**
     * A short day name, then zero-padded fields, e.g. hour 7, minute 5, second 0 give
     * "<day>:07:05:00".
     */
    public synchronized String getTimeAndDate(){
        return ToolDate.getDayShort3(td_day)+":" +
                String.format("%02d", td_hour)+":"+
                String.format("%02d", td_minute)+":"+
                String.format("%02d", td_second)
                ;
    }
}
