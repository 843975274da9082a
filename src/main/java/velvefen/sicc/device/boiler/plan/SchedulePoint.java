/*
 * One schedule entry: a setpoint in tenths of a degree, a day, and start and stop times in minutes
 * since midnight. Points sort by absolute start, day times 1440 plus start, so a week orders day
 * by day. The class checks a point's own validity and its time overlap with another point, and
 * formats times and setpoint for display.
 */
package velvefen.sicc.device.boiler.plan;

import android.util.Log;

import velvefen.sicc.device.boiler.plan.ui.PlanDayUI;
import velvefen.sicc.device.boiler.plan.ui.SchedulePointElement;
import velvefen.sicc.tool.ToolDate;
import velvefen.sicc.tool.ToolTemperature;
import velvefen.sicc.ui.base.UIElement;

public class SchedulePoint implements Comparable<SchedulePoint>{

    public final static int minValue=100;
    static final String TAG="SchedulePoint";
    /**
     * Back-reference that Plan.decode sets after parsing; copies share the source point's value.
     */
    Plan plan=null;

    /**
     * 550 tenths, shown as 55°C.
     */
    static final int defaultValue=550;

    int setpoint=defaultValue;
    int timeStart=0;
    /**
     * 1400 minutes is 23:20.
     */
    int timeStop=1400;
    int day;

    public SchedulePoint(){
        super();
    }

    /**
     * Sets the stop to 0, so check() fails for any non-negative start until setTimeStop is called.
     */
    public SchedulePoint(int setpoint,int timeStart,int day){
        this.setpoint=setpoint;
        this.timeStart=timeStart;
        this.day=day;
        timeStop=0;
    }

    public SchedulePoint(SchedulePoint p){
        plan=p.plan;
        this.setpoint=p.setpoint;
        this.timeStart=p.timeStart;
        this.timeStop=p.timeStop;
        this.day=p.day;
    }
    public SchedulePoint(SchedulePoint p,int day){
        plan=p.plan;
        this.setpoint=p.setpoint;
        this.timeStart=p.timeStart;
        this.timeStop=p.timeStop;
        this.day=day;
    }

    /**
     * Array order is setpoint, day, hour, minute. For example, {550,2,6,30} gives a start of 390
     * on day 2, with the stop left at 1400.
     */
    protected SchedulePoint(int[] data){
        this.setpoint=data[0];
        this.day=data[1];
        this.timeStart=data[2]*60+data[3];
    }

    /**
     * Runs from the current time to 23:59 (1439) on day 0.
     */
    public static SchedulePoint pointNow(){
        SchedulePoint x=new SchedulePoint();
        x.timeStart=ToolDate.getCurrentTime();
        x.timeStop=59+23*60;
        return x;
    }

    public void setValues(SchedulePoint p){
        this.setpoint=p.setpoint;
        this.timeStart=p.timeStart;
        this.timeStop=p.timeStop;
        this.day=p.day;
    }

    /**
     * An overload, not an override of Object.equals, so collections do not use it. It also ignores
     * the day.
     */
    public boolean equals(SchedulePoint p){
        return equalsNoDay(p);
    }
    public boolean equalsNoDay(SchedulePoint p){
        return this.setpoint==p.setpoint &&
                this.timeStart==p.timeStart &&
                this.timeStop==p.timeStop;
    }

    /**
     * The same instance, or points with equal values, never conflict. The day does not take part.
     */
    public boolean conflict(SchedulePoint p){
        Log.d(TAG,"Conflict? "+timeStart+","+timeStop+","+setpoint+", and "+p.timeStart+","+p.timeStop+","+p.setpoint);
        if (this==p){
            Log.d(TAG,"Same Points");
            return false;
        }
        if (equalsNoDay(p)){
            Log.d(TAG,"EqualsNoDay");
            return false;
        }
        if (this.day!=p.day){
            // points on different days are still checked for a time overlap
            Log.d(TAG,"Not same days");
        }
        // For example, this 60-120 against p 100-200: 120>100 and 60<200, so it is a conflict. For
        // this 300-400 against p 100-200, the second clause fails (300<200 and 400<=200 are both
        // false), so there is no conflict.
        if ((this.timeStart>=p.timeStart || this.timeStop>p.timeStart) &&
                (this.timeStart<p.timeStop || this.timeStop<=p.timeStop)){
            Log.d(TAG,"Conflict in time");
            return true;
        }
        Log.d(TAG,"No conflict in time");

        return false;
    }

    /**
     * Valid when the start is before the stop and the whole-degree setpoint passes
     * ToolTemperature.checkTemperature.
     */
    public boolean check(){
        if (timeStart>=timeStop)return false;
        else if (!ToolTemperature.checkTemperature(setpoint/10))return false;
        else return true;
    }

    public UIElement getElement(PlanDayUI ui){
        return new SchedulePointElement(ui,this);
    }

    public void setTimeStart(int value){
        Log.d(TAG,"Set time start from "+timeStart+" to "+value);
        this.timeStart=value;
    }
    public void setTimeStop(int value){
        this.timeStop=value;
    }
    public void setSetpoint(int value){this.setpoint=value;}

    /**
     * Hours and minutes, e.g. 390 gives [6,30].
     */
    public int[] getTimeStartArray(){
        return new int[]{timeStart/60,timeStart%60};
    }
    public int[] getTimeStopArray(){
        return new int[]{timeStop/60,timeStop%60};
    }

    public int getTimeStart(){
        return timeStart;
    }
    public int getTimeStop(){
        return timeStop;
    }
    public int getSetpoint(){
        return this.setpoint;
    }

    public String startToString(){
        return timeToString(timeStart);
    }

    public String stopToString(){
        return timeToString(timeStop);
    }

    public String timeToString(int time){
        int h=time/60;
        int m=time%60;
        return String.format("%02d",h)+":"+String.format("%02d",m);
    }

    public String setpointToString(){
        // Whole degrees followed by the degree sign (0xB0) and "C", e.g. 550 gives 55°C.
        return ""+setpoint/10+(char)0xB0+"C";
    }

    @Override
    public String toString() {
        return "SP["+setpoint+","+startToString()+"-"+stopToString()+","+day+"]";
    }

    /**
     * Compares absolute starts. For example, day 1 at 06:00 (1800) sorts after day 0 at 23:00
     * (1380).
     */
    @Override
    public int compareTo(SchedulePoint p) {
        return  this.getAbsoluteStartTime()-p.getAbsoluteStartTime();
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
    /**
     * Hour part of the start, e.g. 390 gives 6.
     */
    public int getHour(){
        if (this.timeStart==0)return 0;
        else return this.timeStart/60;
    }
    public int getMinute(){
        if (this.timeStart==0)return 0;
        else return this.timeStart%60;
    }
    /**
     * Minutes since the start of day 0, so points compare across days.
     */
    private int getAbsoluteStartTime(){
        return this.timeStart+this.day*60*24;
    }
}
