/*
 * A named heating schedule, identified by a random 64-bit id and holding a SchedulePointList.
 * initialize creates the shared plans list and the empty default plan, and must run once
 * MainActivity.instance exists. encode produces an 8-byte id, a 32-byte zero-padded name and then
 * the encoded points. decode reverses this and links each point back to this plan. send encodes
 * the plan for a local device, or publishes it over MQTT for a remote one.
 */
package velvefen.sicc.device.boiler.plan;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.mqtt.MqttCommunication;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.boiler.plan.ui.PlanDisplay;
import velvefen.sicc.device.boiler.plan.ui.PlanElement;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIElement;

import java.util.Random;

public class Plan implements UnitedDataInterface {

    static final String TAG="PlanObject";
    /**
     * Shared registry of plans; it and empty_plan stay null until initialize runs.
     */
    public static PlanList plans;
    public static Plan empty_plan;


    protected long id;
    protected String name;
    SchedulePointList points;
    /**
     * Suffix that tells apart plans with the same name. PlanList.resetDisplayNo sets it, and 0
     * means no suffix.
     */
    int displayNo=0;

    private static Random random=new Random();

    /**
     * The default plan gets id 0, while every plan built through the constructor gets a random id.
     */
    public static void initialize(){
        plans=new PlanList();
        empty_plan=new Plan(MainActivity.instance.getResources().getString(R.string.plan_default));
        empty_plan.id=0;
        Log.d(TAG,"Inited add to plan");
    }

    /**
     * Each new plan draws a fresh random id. getClone then overwrites it with the source plan's
     * id.
     */
    public Plan(String name){
        resetID();
        this.name=name;
        points=new SchedulePointList();
    }

    public UIElement getElement(){
        return new PlanElement(this);
    }

    public UIElement getElement(Device device){
        return new PlanElement(this,device);
    }

    public Displayable getDisplayable(){return new PlanDisplay(this);}
    public Displayable getDisplayable(Device device){return new PlanDisplay(this,device);}

    @Override
    public byte[] encode() throws Exception {
        Log.d(TAG,"Start Encode "+toString());
        if (name==null || name.isEmpty()){Log.d(TAG,"Name is bad");throw new Exception("Plan Encode Exception: No name");}
        if (name.length()>32 ) {
            Log.d(TAG,"Name is bad length");
            throw new Exception("Plan Encode Exception: Name too long");
        }
        if (points==null){Log.d(TAG,"No points");throw new Exception("Plan Encode Exception: No points");}

        byte[] data_points=points.encode();

        byte[] data=new byte[data_points.length+length()];
        Coder.encodeLong(data,0,id);
        // The name goes at offset 8. The loop zero-fills the rest of the 32-byte field, counting
        // from the name's character length.
        Coder.encodeString(data,8,name);
        for (int i=name.length();i<32;i++){
            data[8+i]=0;
        }

        // The points follow the 40-byte header given by length().
        System.arraycopy(data_points,0,data,40,data_points.length);

        Log.d(TAG,"Encode done");

        return data;
    }

    @Override
    public boolean decode(byte[] data, int pos) throws Exception {
        Log.d(TAG,"Decode Start");
        // Reads the id, then the 32-byte name, then the points. The points are cleared first so
        // that decoded points replace the old ones instead of being appended.
        id=Coder.decodeLong(data,pos);
        this.setName(Coder.decodeString(data,pos+8,32));
        points.clear();
        if (!points.decode(data,pos+8+32)){
            Log.d(TAG,"Decode failed at points");
            throw new Exception("Failed to parse SchedulePointList");
        } else {
            Log.d(TAG,"Decode success");
            // Decoded points get their plan back-reference set only after the whole list parsed.
            for (SchedulePoint sp:points){
                sp.plan=this;
            }
            Log.d(TAG,"Decoded:"+toString());
            return true;
        }
    }

    /**
     * Exceptions are logged and swallowed. Because id and name are assigned before the points are
     * parsed, a failed parse can leave them already changed.
     */
    public void parseMQTT(byte[] data){
        Log.d(TAG,"Got plan from MQTT "+data.length);
        try {
            decode(data,0);
        } catch (Exception e) {
            Log.d(TAG,"Exception on MQTT Plan");
            e.printStackTrace();
        }
    }

    @Override
    public boolean check(){
        // Valid only with a name of 1-32 characters, at least one point, and a list that passes
        // its own check.
        return !(name == null || name.isEmpty() || name.length() > 32) && points != null && points.size() != 0 && points.check();
    }

    public void setName(String name){
        // An unchanged name returns early, after logging.
        if (this.name!=null && this.name.equals(name)){
            Log.d(TAG,"Isnt null and same Name "+this.name+","+name);
            return;
        }
        Log.d(TAG,"MyName:'"+this.name+"' NewName:'"+name+"'");
        this.name=name;
    }

    /**
     * The copy keeps the id and displayNo. The points are copied one by one, but each copy keeps
     * its plan reference pointing at the original plan.
     */
    public Plan getClone(){
        Plan x=new Plan(name);
        x.id=this.id;
        x.displayNo=displayNo;
        for (SchedulePoint p:points){
            x.points.add(new SchedulePoint(p));
        }
        return x;
    }

    public String getName(){
        return this.name;
    }
    /**
     * For example, "Night" with displayNo 2 gives "Night_2"; with 0 it gives the plain name.
     */
    public String getDisplayName(){
        if (displayNo==0)return this.name;
        else return this.name+"_"+displayNo;
    }

    public long getID(){
        return this.id;
    }

    public SchedulePointList getPoints(){return points;}

    public void sendMQTT(Device d){

    }

    /**
     * A local device gets a scheduler_write over UnitedManager to its IP; if encoding throws, the
     * trace is printed and nothing is sent. A remote device gets the plan over MQTT. Any other
     * device gets nothing.
     */
    public void send(Device device){
        Log.d("MQTT_COM_DEBUG_PLAN","Sending plan "+getName()+":"+getID()+" to "+device.getName());

        if (device.isLocal()){
            try {
                Log.d(TAG,"Send me["+getName()+","+getDisplayName()+"] to "+device.getName()+"\ndata:"+this.toString());
                byte[] data=encode();
                UnitedManager.instance.send(UnitedCommands.Type.control,UnitedCommands.Code.scheduler_write,0,data,device.getIp(), UnitedParams.port);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (device.isRemote()){
            MqttCommunication.getInstance().publishPlan(device,this);
        }
    }

    @Override
    public String toString() {

        return "Plan["+name+","+ Long.toHexString(id)+","+points.toString()+"]";
    }

    /**
     * Compares the name first, then the id, and only then the points, logging which step differs.
     */
    public boolean compare(Plan other){
        Log.d(TAG,"Compare \nME:"+toString()+"\nOTHER:"+other.toString());
        if (!this.name.equals(other.name)) {
            Log.d(TAG,"Names not equal");
            return false;
        }
        if (this.id!=other.id){
            Log.d(TAG,"IDs not equal");
            return false;
        }
        boolean result=this.points.compare(other.points);
        if (result)Log.d(TAG,"Points same");
        else Log.d(TAG,"Point different");
        return result;
    }

    /**
     * Same as compare but ignores the points.
     */
    public boolean compareNoPoints(Plan other){
        if (!this.name.equals(other.name))return false;
        return this.id==other.id;
    }

    @Override
    public int length() {
        //id=8bytes, name=32bytes
        return 8+32;
    }

    @Override
    public int position() {
        return 3;
    }
    public void resetID(){
        this.id=random.nextLong();
    }

    public void setID(long id) {
        this.id = id;
    }

    public int getDisplayNo() {
        return displayNo;
    }

    public void setDisplayNo(int displayNo) {
        this.displayNo = displayNo;
    }
}
