/*
 * Renders one schedule point as a row showing its start-stop time and its setpoint, and routes
 * taps either to the owning selector or to an edit dialog. getView must run before select changes
 * the value or before update runs, because both use the views it stores. A tap selects the row
 * while the selector is editing and otherwise opens a dialog for the point. A long tap always asks
 * the selector to select the row. setSelector must be called before the row can be tapped.
 */
package velvefen.sicc.device.boiler.plan.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.device.boiler.plan.SchedulePoint;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.interfaces.UISelectable;
import velvefen.sicc.ui.interfaces.UISelector;

public class SchedulePointElement extends UIElement implements UISelectable {

    final static String TAG = "SchedulePointElement";
    SchedulePoint data;
    View uiRoot;
    TextView uiTime,uiSetpoint;
    boolean selected;
    UISelector selector;
    /**
     * Null when built with the one-argument constructor; it is then passed to the dialog as null.
     */
    PlanDayUI parent;

    public SchedulePointElement(SchedulePoint data){
        selected = false;
        init(null,data);
    }
    public SchedulePointElement(PlanDayUI parent, SchedulePoint data){
        selected = false;
        init(parent,data);
    }
    void init(PlanDayUI parent, SchedulePoint data){
        this.data = data;
        this.parent = parent;
    }

    @Override
    public View getView(View convertView, LayoutInflater inflater) {
        Log.d(TAG,"Get View");
        // A new view is inflated on every call and convertView is ignored, so the stored
        // references always point at the latest row.
        View root = inflater.inflate(R.layout.element_plan_point,null);
        uiTime = root.findViewById(R.id.element_plan_point_timer);
        uiSetpoint = root.findViewById(R.id.element_plan_point_temp);
        uiRoot = root;
        String text = data.startToString()+"-"+data.stopToString();
        uiTime.setText(text);
        text = data.setpointToString();
        uiSetpoint.setText(text);
        root.setOnClickListener(createOnClickListener());
        root.setOnLongClickListener(createOnLongClickListener());
        return root;
    }

    public View getRoot() {
        return uiRoot;
    }

    public SchedulePoint getData() {
        return data;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Rows are never disabled; this call has no effect.
        return;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelector(UISelector parent) {
        selector = parent;
    }

    @Override
    public void select(boolean select) {
        Log.d(TAG,"Set me selected to "+select);
        // An unchanged value returns before touching the view. A changed value needs uiRoot, which
        // is set only in getView.
        if(selected==select) return;
        selected = select;
        uiRoot.setSelected(select);
    }
    View.OnClickListener createOnClickListener(){
        return  new  View.OnClickListener(){
            @Override
            public void onClick(View v){
                Log.d(TAG,"Click on Me "+data.toString());
                if(selector.getEditing()){
                    selectMe();
                }else {
                    showDialog();
                }
            }
        };
    }
    View.OnLongClickListener createOnLongClickListener(){
        return  new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG,"LongClick on Me "+data.toString());
                selectMe();
                return true;
            }
        };
    }

    void selectMe(){
        Log.d(TAG,"Select ME");
        selector.select(this);
    }
    void showDialog(){
        DialogSchedulePoint dialog = new DialogSchedulePoint();
        dialog.setPoint(data);
        dialog.setParent(parent);
        dialog.show();
    }

    /**
     * Refreshes the texts in the existing row after the point has been edited, without inflating a
     * new view.
     */
    public void update(){
        String text = data.startToString()+"-"+data.stopToString();
        uiTime.setText(text);
        text = data.setpointToString();
        uiSetpoint.setText(text);

    }
}
