package velvefen.sicc.device.boiler.plan.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.interfaces.UIActivator;
import velvefen.sicc.ui.interfaces.UIActive;
import velvefen.sicc.ui.interfaces.UISelectable;
import velvefen.sicc.ui.interfaces.UISelector;

/**
 * A PlanElement is an entry for a list of plans.
 * Clicking it opens the plan, or toggles its selection while editing.
 * For a device specific plan a switch makes it the device's active plan.
 */
public class PlanElement extends UIElement implements UISelectable, UIActive {
	final static String TAG = "PlanElement";
	
	Plan parent;	//The Plan this is associated with
	Device device; //The Device this plan is for
	
	//UI Elements
	View root;
	Switch activeButton;
	
	//Listener Elements
	boolean activeOn = true;
	
	UISelector selector;		//The item that controls the selecting of elements
	UIActivator activator;		//The item that controls the activator over items
	
	/**
	 * Create a PlanElement for a Global Plan
	 * @param parent - The plan this element is considered to be
	 */
	public PlanElement(Plan parent) {
		super();
		init(parent, null);
	}
	/**
	 * Create a PlanElement for a Device specific Plan
	 * @param parent - The plan this element is considered to be
	 * @param device - The device this plan is/was associated with
	 */
	public PlanElement(Plan parent, Device device) {
		super();
		init(parent, device);
	}
	/**
	 * Initialize the PlanElement
	 * @param parent - The plan this element is considered to be
	 * @param device - The device this plan is/was associated with
	 */
	void init(Plan parent, Device device) {
		this.parent = parent;
		this.device = device;
		this.selector = null;
	}
	
	/**
	 * Create the main view of this object and render it with it's current data.
	 * 
	 * Preconditions:
	 * - parent was not NULL
	 */
	@Override
	public View getView(View container, LayoutInflater inflater) {
		View nItem = inflater.inflate(R.layout.element_plan, null);
		root = nItem;
		
		TextView presetTitle = root.findViewById(R.id.element_preset_text);
		presetTitle.setText(parent.getDisplayName());
		
        View.OnClickListener oCL = createOnClickListener();
        nItem.setOnClickListener(oCL);
        presetTitle.setOnClickListener(oCL);
        View.OnLongClickListener oLCL = createOnLongClickListener();
        nItem.setOnLongClickListener(oLCL);
        presetTitle.setOnLongClickListener(oLCL);
        
        activeButton = root.findViewById(R.id.element_preset_switch);
        if(device == null) {
        	// INVISIBLE rather than GONE keeps the switch's space, so rows keep the same layout
        	// whether or not a device is set.
        	activeButton.setVisibility(View.INVISIBLE);
        }
        else {
        	Plan activePlan = device.getPlan();
        	// The switch starts checked only when the device's current plan has this plan's ID.
        	if(activePlan != null && activePlan.getID() == parent.getID()) {
        		activeButton.setChecked(true);
        	}
        	else {
        		activeButton.setChecked(false);
        	}
        	
        	activeButton.setOnCheckedChangeListener(createOnCheckedChangeListener());
        }
        
        return nItem;
	}
	//Listener && Actions
    View.OnClickListener createOnClickListener() {
    	return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click opens the plan unless the selector is in editing mode, in which case it
				// toggles selection. setSelector must be called before the first click, since init
				// leaves selector null.
				if(!selector.getEditing()) {
					open();
				}
				else {
					select();
				}
			}
		};
    }
    View.OnLongClickListener createOnLongClickListener() {
    	return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				select();
				return true;
			}
		};
    }
    CompoundButton.OnCheckedChangeListener createOnCheckedChangeListener() {
    	return new CompoundButton.OnCheckedChangeListener() {
    		@Override
    		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    			if(!activeOn) return;
    		
    			// Reports the change to the activator. Only switching on assigns the plan to the
    			// device and sends it; switching off sends nothing.
    			setActive(isChecked, null);
    			
    			
    			if(isChecked) {
    				device.setPlan(parent);
    				PlanElement.this.send();
    			} 
    		}
    	};
	}
    
    @Override
	public void setEnabled(boolean selected) {
	}
	@Override
	public void select(boolean selected) {
	}
	@Override
	public boolean isSelected() {
		// Selection lives in the root view's selected flag, so this is only valid after getView.
		return this.root.isSelected();
	}
	@Override
	public void setSelector(UISelector selector) {
		this.selector = selector;
	}
	protected void select() {
		root.setSelected(!root.isSelected());
		this.selector.syncEditing();
	}
	protected void open() {
		if(device == null) {
			parent.getDisplayable().show();
		}
		else {
			parent.getDisplayable(device).show();
		}
	}
	@Override
	public void setActivator(UIActivator activator) {
		this.activator = activator;
	}
	@Override
	public void setActive(boolean active, UIActivator activator) {
		if(activator != null) {
			//Do not propagate
			this.activeOn = false;
		}
		
		activeButton.setChecked(active);
		
		// Always restored, so later user toggles reach the listener again.
		this.activeOn = true;
		if(activator == null) {
			this.activator.activate(this);
		}
	}
	@Override
	public boolean getActive() {
		return activeButton.isChecked();
	}
	public void send() {
		parent.send(device);
	}
}
