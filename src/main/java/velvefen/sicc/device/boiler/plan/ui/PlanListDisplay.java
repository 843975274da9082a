/*
 * Shows a plan list as rows, one per plan plus a trailing create row, and handles selecting,
 * deleting and activating those rows. The elements list matches the plan list index for index and
 * has the create row appended last. The selectables list holds only the plan rows, so index i in
 * parent, elements and selectables always refers to the same plan. getFragment must run before
 * update or edit, because both use the fragment it creates. Selecting any row turns on editing,
 * which shows the trash icon in the title bar, and the trash button runs edit to remove the
 * selected plans.
 */
package velvefen.sicc.device.boiler.plan.ui;

import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import velvefen.sicc.R;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.device.boiler.plan.PlanList;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.element.UICreate;
import velvefen.sicc.ui.fragments.TitleBar;
import velvefen.sicc.ui.fragments.UIList;
import velvefen.sicc.ui.interfaces.UIActivator;
import velvefen.sicc.ui.interfaces.UIActive;
import velvefen.sicc.ui.interfaces.UISelectable;
import velvefen.sicc.ui.interfaces.UISelector;

import java.util.ArrayList;

/**
 * List View for Plan List
 */
public class PlanListDisplay extends Displayable implements UISelector, UIActivator {

    private static final String TAG = "PlanListDisplay";

    PlanList parent;
    UIList fragment;
    ArrayList<UIElement> elements;
    ArrayList<UISelectable> selectables;
    UICreate create;
    /**
     * May be null; rows are then built without a device, and activating or deleting plans sends
     * nothing to any device.
     */
    Device device;
    /**
     * Forces the next updateElements call to rebuild even when the row count already matches the
     * plan count.
     */
    boolean changed = false;
    /**
     * True while at least one plan row is selected; after init only syncEditing changes it.
     */
    boolean editing;

    public PlanListDisplay(PlanList parent, Device device){
        super(Types.PlanList);
        Log.d("TESTPLAN","pldisplay");
        init(parent,device);
    }

    private void init(PlanList list, Device device){
        Log.d(TAG,"Init PlanListDisplay");
        this.parent = list;
        this.device = device;
        editing = false;
        selectables = new ArrayList<UISelectable>();
        elements = new ArrayList<UIElement>();
    }

    @Override
    public void update() {
        Log.d(TAG,"Update - classic");
        // The list is pushed to the fragment only when the rows were actually rebuilt.
        if(updateElements()){
            fragment.updateList(elements);
        }
    }

    @Override
    public Fragment getFragment() {
        Log.d(TAG,"Update - fragment");
        // Setting changed makes updateElements rebuild unconditionally, so a new fragment never
        // starts with stale rows.
        changed = true;
        updateElements();
        fragment = (UIList)UIList.newInstance(elements);
        return fragment;
    }

    private boolean updateElements(){
        // Rows equal plans plus one for the create row. For example, 3 plans and 4 rows means
        // nothing was added or removed, so the rows are reused unless changed is set.
        if(elements.size() == parent.size() + 1){
            if(!changed){
                Log.d(TAG,"Nema sta da se menja "+elements.size()+"/"+parent.size());
                return false;
            }else{
                Log.d(TAG,"Same element count, but update");
                changed = false;
            }
        }else{
            Log.d(TAG,"Menja se iskljuci edit"+elements.size()+"/"+parent.size());
        }
        // Rebuilding drops all selection state, and each row is recreated with this object as its
        // activator and selector.
        elements.clear();
        selectables.clear();
        for(int i = 0; i < parent.size(); i++){
            Plan plan = parent.get(i);
            UIElement el;
            if(device != null) {
                el = plan.getElement(device);
            }else{
                el = plan.getElement();
            }
            ((UIActive)el).setActivator(this);
            UISelectable se = (UISelectable)el;
            se.setSelector(this);
            elements.add(el);
            selectables.add(se);
        }
        // A fresh create row is appended last on every rebuild, which keeps the plan rows at the
        // same indices as the plan list.
        create  = new UICreate(this,MainActivity.instance.getResources().getString(R.string.plan_create));
        elements.add(create);
        return true;
    }
    public synchronized void setChanged(boolean changed){
        this.changed = changed;
    }
    @Override
    public int getIconRight() {
        // Icon 0 means no right icon while nothing is selected, matching the null listener that
        // getRightListener returns.
        if( !editing )return 0;
        return R.drawable.icon_trash;
    }

    @Override
    public int getIconLeft() {
        return (R.drawable.icon_move_back);
    }

    @Override
    public String getTitle() {
        return MainActivity.instance.getResources().getString(R.string.title_plan_list);
    }

    @Override
    public int getIconOff() {
        return R.drawable.icon_plan_list;
    }

    @Override
    public View.OnClickListener getLeftListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        };
    }

    @Override
    public View.OnClickListener getRightListener() {
        if( !editing ) return null;

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edit();
            }
        };
    }

    @Override
    public int getIconOn() {
        return R.drawable.icon_plan_list;
    }

    @Override
    public PopupMenu.OnMenuItemClickListener getMenuListener() {
        return null;
    }

    @Override
    public boolean onClose() {
        return true;
    }

    @Override
    public int getMenuId() {
        return 0;
    }

    @Override
    public void select(UISelectable option) {
    }

    @Override
    public void edit(){
        /**
         * Go along and delete selected elements
         */
        Log.d("plan_list_delete","Parent list is:"+this.parent.toString());
        // active stays null when there is no device or the device runs the empty plan, so in those
        // cases deleting plans never resets the device.
        Plan active = null;
        if(device!=null) {
            active = device.getPlan();
            Log.d("plan_list_delete", "Active plan:" + active);
            if(active!=null && active.equals(Plan.empty_plan)){
                Log.d("plan_list_delete", "Active plan is default");
                active = null;
            }
        }else{
            Log.d("plan_list_delete","Device is null");
        }
        Log.d("plan_list_delete","Start deleting list size is "+parent.size()+" selects size:"+selectables.size());
        // The index advances only when a row is kept, because removing at i shifts the next plan
        // into position i. All three lists are removed at the same index so they stay aligned.
        for (int i=0; i<selectables.size();){
            Log.d("plan_list_delete","Check delete for index "+i+" name is "+parent.get(i).getDisplayName());
            if(selectables.get(i).isSelected()){
                Log.d("plan_list_delete","Try Deleting plan: "+parent.get(i).getDisplayName());
                // Deleting the plan the device currently runs switches the device to the empty
                // plan and sends that plan to it.
                if(active!=null && active.equals(parent.get(i))){
                    Log.d("plan_list_delete", "Setting default plan!");
                    device.setPlan(Plan.empty_plan);
                    device.getPlan().send(device);
                }
                // Every device linked to the deleted plan loses its plan reference.
                for(Device b:Device.devices.getByPlan(parent.get(i))){
                    b.setPlan(null);
                }
                parent.remove(i);
                elements.remove(i);
                selectables.remove(i);
            }else{
                ++i;
            }
        }
        // After removals nothing is selected any more, so syncEditing turns editing off and the
        // title bar drops the trash icon.
        fragment.updateList();
        syncEditing();
    }
    @Override
    public void syncEditing(){
        boolean ed = false;
        for(UISelectable i:selectables){
            if(i.isSelected()){
                ed = true;
                break;
            }
        }
        // The title bar is resynced only when editing actually changes, which turns the trash icon
        // and its listener on or off.
        if (editing != ed){
            editing = ed;
            TitleBar.instance.sync();
        }
        // The create row stays disabled while any plan is selected.
        create.setEnabled(!ed);
    }

    @Override
    public boolean getEditing() {
        return editing;
    }

    @Override
    public void create(){
        // The new plan is not added to the list here; instead its own display is opened for
        // editing.
        Plan plan = new Plan("");
        plan.setName(MainActivity.instance.getResources().getString(R.string.plan_name_new));
        if(this.device==null){
            plan.getDisplayable().show();
        }else {
            plan.getDisplayable(device).show();
        }
    }

    @Override
    public void activate(UIActive element) {
        // When a row has just turned off, the device is sent the empty plan and given it. When a
        // row turns on, every other row is switched off, so at most one plan stays active.
        if(!element.getActive()){
            if(device != null) Plan.empty_plan.send(device);
            element.setActive(false,this);
            if(device != null) device.setPlan(Plan.empty_plan);
        }else{
            for(UISelectable e:selectables){
                UIActive a = (UIActive)e;
                if(a!=element){
                    a.setActive(false,this);
                }
            }
        }
    }
}
