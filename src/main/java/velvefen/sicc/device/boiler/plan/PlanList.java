/*
 * A list of plans that keeps ids unique and display numbers current. add rejects the shared empty
 * plan and any instance already in the list. A plan whose id is already present replaces the old
 * one, and devices using the old instance are pointed at the new one. Every add, set or remove
 * through this class renumbers displayNo across plans that share a name.
 */
package velvefen.sicc.device.boiler.plan;

import android.util.Log;

import velvefen.sicc.device.Device;
import velvefen.sicc.device.boiler.plan.ui.PlanListDisplay;
import velvefen.sicc.ui.base.Displayable;

import java.util.ArrayList;

public class PlanList extends ArrayList<Plan> {
    static final String TAG="PlanList";

    public PlanList(){

    }
    
    /**
     * Linear search that returns the first plan with the id, or null.
     */
    public Plan getById(long id){
        for (Plan p:this){
            if (p.id==id)return p;
        }
        return null;
    }

    /**
     * Builds the result with addNoCheck, so the filtering and renumbering in add do not run on the
     * sub-list.
     */
    public PlanList getByName(String name){
        PlanList x=new PlanList();
        for (Plan p:this){
            if (p.getName().equals(name))x.addNoCheck(p);
        }
        return x;
    }

    private void addNoCheck(Plan p){
        super.add(p);
    }

    @Override
    public boolean add(Plan p){
        // Identity check: only the shared default instance is refused.
        if (p==Plan.empty_plan) return false;
        Plan byId=null;
        boolean result=false;
        Log.d(TAG,"Adding plan "+p.toString());
        // Plan does not define equals(Object) here, so this matches only the same instance.
        if (contains(p)){
            Log.d(TAG,"Already contained");
            return false;
        }
        // Replacement goes through set(), which renumbers, so the new plan keeps the old position
        // in the list.
        if ((byId=this.getById(p.getID()))!=null){
            Log.d(TAG,"Has by same ID, replace");
            this.replacePlan(byId,p);
            result=true;
        } else {
            Log.d(TAG,"Before add, size="+this.size());
            result = super.add(p);
            this.resetDisplayNo();
            Log.d(TAG,"After add, size="+this.size());
        }
        return result;
    }
    @Override
    public Plan set(int index,Plan p){
        Plan result=super.set(index,p);
        this.resetDisplayNo();
        Log.d(TAG,"Set["+index+"]="+p);
        return result;
    }
    @Override
    public Plan remove(int index){
        Plan result=super.remove(index);
        this.resetDisplayNo();
        Log.d(TAG,"Remove["+index+"]");
        return result;
    }

    @Override
    public boolean remove(Object o){
        boolean result=super.remove(o);
        this.resetDisplayNo();
        Log.d(TAG,"Remove["+((Plan)o)+"]");
        return result;
    }

    /**
     * Any device whose plan is exactly the old instance is switched to the new one, so no device
     * keeps a plan that has left the list.
     */
    private void replacePlan(Plan oldPlan,Plan newPlan){
        Log.d(TAG,"Replacing original: "+oldPlan.toString()+" with new "+newPlan.toString());
        this.set(this.indexOf(oldPlan),newPlan);
        for (Device d:Device.devices){
            if (d.getPlan()==oldPlan){
                d.setPlan(newPlan);
            }
        }
    }

    /**
     * Within each distinct name, plans are numbered 0, 1, 2… in list order. For example, [A, B, A]
     * gives A=0, B=0 and A=1, so only later duplicates get a suffix.
     */
    public void resetDisplayNo(){
        ArrayList<String> namesDone=new ArrayList<String>();
        for (int i=0;i<this.size();i++){
            Plan p=this.get(i);
            String name=p.getName();
            if (!namesDone.contains(name)){
                PlanList pl=getByName(name);
                for (int j=0;j<pl.size();j++){
                    Plan pp=pl.get(j);
                    pp.setDisplayNo(j);
                }
                namesDone.add(name);
            }
        }
    }

    public Displayable getDisplayable(Device device){
        return new PlanListDisplay(this,device);
    }

}
