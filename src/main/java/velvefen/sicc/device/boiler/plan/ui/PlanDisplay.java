/*
 * Edits one Plan on a clone (parent), keeping the plan it was given (original) for comparison; the
 * day rows write their points into the clone. getFragment builds the screen from a name label, a
 * name field, a time scale and seven PlanDayUI rows. It has to run before changed() or save(),
 * since both read uiName. The right title button saves, or in editing mode deletes the selected
 * points of the open day. Closing with unsaved differences shows a save dialog, and saving
 * validates the clone, may regenerate its ID, then sets it on the device and sends it.
 */
package velvefen.sicc.device.boiler.plan.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import velvefen.sicc.R;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.device.boiler.plan.SchedulePointList;
import velvefen.sicc.tool.ToolDate;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.base.UIFragment;
import velvefen.sicc.ui.dialog.DialogError;
import velvefen.sicc.ui.dialog.DialogSave;
import velvefen.sicc.ui.element.UIElementList;
import velvefen.sicc.ui.element.UIText;
import velvefen.sicc.ui.element.UITimeScale;
import velvefen.sicc.ui.element.edit.UIEditText;
import velvefen.sicc.ui.fragments.TitleBar;
import velvefen.sicc.ui.fragments.UIList;
import velvefen.sicc.ui.interfaces.UISelectable;
import velvefen.sicc.ui.interfaces.UISelector;

import java.util.ArrayList;

public class PlanDisplay extends Displayable implements UISelector {
	final static String TAG = "PlanDisplay";
	
	/**
	 * Set after the user saves or discards, so the second trip through close() and onClose does
	 * not prompt again.
	 */
	boolean ignoreChange = false; //Ignore if we've changed anything or not
	/**
	 * True while a day has selected points; it switches the right icon to trash and the right
	 * button to delete.
	 */
	boolean editing = false;	
	//Plans
	Plan parent;
	Plan original;
	
	Device device;
	
	//UI Components
	UIList fragment;
	UIEditText uiName;
	UITimeScale uiTimeScale;
	ArrayList<UIElement> uiElements = new ArrayList<UIElement>();
	ArrayList<PlanDayUI> uiDays = new ArrayList<PlanDayUI>();

	
	public PlanDisplay(Plan plan) {
		super(Types.Plan);
		init(plan, null);
	}
	public PlanDisplay(Plan plan, Device device) {
		super(Types.Plan);
		init(plan, device);
	}
	void init(Plan plan, Device device) {
		Log.d(TAG, "Init with \n" +
				"Plan:" + plan.toString() + "\n" +
				"Device:" + device);
		// The clone receives all edits; original stays untouched for changed() and
		// compareNoPoints.
		this.parent = plan.getClone();
		this.original = plan;
		this.device = device;
	}
	
	/***********************************
	 * 
	 *   	 Overloads
	 *   
	 ***********************************/
	
	@Override
	public boolean onClose() {
		// Returning false keeps the screen open while the dialog shows. Ok calls save(), which
		// closes on success; cancel sets ignoreChange and calls close() again, which then returns
		// true.
		Log.d(TAG, "OnClose");
		//Check if changed
		//Ignore if ignore var is set
		if(changed()) {
			Log.d(TAG, "Changed!");
			DialogSave dialog = new DialogSave();
			dialog.setTitle(MainActivity.instance.getResources().getString(R.string.dialog_warning));
			dialog.setOkListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					//On ok save
					save();
				}
			});
			
			dialog.setCancelListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					//On cancel close
					ignoreChange = true;
					close();
				}
			});
			dialog.show();
			return false; //Dont close
		}
		//true if we should close
		return true;
	}
	
	@Override
	public void update() {
		Log.d(TAG, "Update");
		for(PlanDayUI pdui : uiDays) {
			Log.d(TAG, "Update pdui" + pdui);
			pdui.update();
		}
	}
	/***********************************
	 * 
	 *         Internal Functions
	 *   
	 ***********************************/
	private boolean changed() {
		Log.d(TAG, "Changed?");

		if(ignoreChange) {
			return false;
		}
		//Update values
		parent.setName(uiName.getText());
		
		Log.d(TAG, "Points pre sort:" + parent.getPoints().toString());
		parent.getPoints().sort();
		Log.d(TAG, "Point post sort:" + parent.getPoints().toString());
		
		//Check values
		Log.d(TAG, "cmp:" + parent.compare(original));

		return !parent.compare(original);
	}

	
	private void save() {
		Log.d("PlanObject", "Save");
		this.parent.setName(uiName.getText());
		
		// An invalid plan shows an error and returns without closing, so the user can keep
		// editing.
		if(!parent.check()) {
			Log.d(TAG, "Plan is Invalid!");
			DialogError.display(
					MainActivity.instance.getResources().getString(R.string.error_plan_invalid_title),
					MainActivity.instance.getResources().getString(R.string.error_plan_invalid)
					);
			return;
		}
		//if its not the same just regen and override anyway
		if(!parent.compareNoPoints(original)) {
			this.parent.setName("");
			this.parent.resetID();
			this.parent.setName(uiName.getText());
		}
		addAndSendPlan();
		
		this.ignoreChange = true;
		close();
	}
	private void addAndSendPlan() {
		Log.d("PlanObject", "AddAndSend originalID:" + original.getID() + " newID:" + parent.getID());
		//Send plan; without a device there is nothing to send it to
		if(device == null)
			return;
		// The device gets the clone as its plan before it is sent.
		this.device.setPlan(parent);
		parent.send(device);
		
	}
	
	/***********************************
	 * 
	 *             Getters
	 *   
	 ***********************************/

	@Override
	public Fragment getFragment() {
		Log.d(TAG, "Get Fragment");
		
		// getFragment can run more than once, so the lists are cleared to keep update() from
		// reaching rows of an earlier fragment.
		uiElements.clear();
		uiDays.clear();
		
		/***********************
		 * 
		 * 	 Static Elements
		 * 
		 ***********************/
		UIText uiEmpty = new UIText(MainActivity.instance.getResources()
				.getString(R.string.title_plan_name),
				1);
		uiName = new UIEditText(parent.getName(), 
				MainActivity.instance.getResources().getString(R.string.title_input_name_plan));
		
		uiElements.add(uiEmpty);
		uiElements.add(uiName);
		
		//Add timescale
		uiTimeScale = new UITimeScale();
		uiElements.add(uiTimeScale);
		
		/***********************
		 * 
		 * 	 Dynamic Elements
		 * 
		 ***********************/

		//Add a element for every day of the week;
		ArrayList<UIElement> days = new ArrayList<UIElement>();
		// The same mapped index is used to filter the points and as the row's day, so row order
		// follows ToolDate.getIndexOfDay.
		for(int i = 0; i < 7; i++) {
			
			SchedulePointList points = 
					parent.getPoints().getSublistByDay(ToolDate.getIndexOfDay(i));
			

			PlanDayUI pdui = new PlanDayUI(this, ToolDate.getIndexOfDay(i), points);
			days.add(pdui);
			uiDays.add(pdui);
		}
		UIElementList uiList = new UIElementList(days);
		uiElements.add(uiList);
		
		/***********************
		 * 
		 * 	 Finalize
		 * 
		 ***********************/
	
		fragment = (UIList)UIList.newInstance(uiElements);
		fragment.setOnStartListener(getOnStartListener());
		return fragment;
	}

	@Override
	public int getIconLeft() {
		return R.drawable.icon_move_back;
	}

	@Override
	public int getIconRight() {
		// setEditing calls TitleBar.instance.sync() so that this icon is read again when the mode
		// changes.
		if(editing) {
			return R.drawable.icon_trash;
		}
		return R.drawable.icon_save;
	}

	@Override
	public int getIconOff() {
		return R.drawable.icon_plan_control_nav;
	}

	@Override
	public int getIconOn() {
		return R.drawable.icon_plan_control_nav;
	}

	@Override
	public int getMenuId() {
		return 0;
	}

	@Override
	public PopupMenu.OnMenuItemClickListener getMenuListener() {
		return null;
	}
	@Override
	public String getTitle() {
		return MainActivity.instance.getResources().getString(R.string.title_plan);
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

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Click on right listener");
				
				if(editing) {
					Log.d(TAG, "Edit - Delete All Selected");
					edit();
					MainActivity.instance.update();
				}
				else {
					save();
				}
					
			}
		};
	}
	@Override
	public void edit() {
		Log.d(TAG, "Edit");
		
		// Only the first selected day is edited; select() collapses the other days before opening
		// one, so at most one is open.
		for(PlanDayUI pdui : uiDays) {
			if(pdui.isSelected()) {
				pdui.edit();
				// The day's edit already rebuilt the rows via update(), so the screen leaves
				// editing mode and the icon returns to save.
				this.setEditing(false);
				break;
			}
		}
	}
	@Override
	public void syncEditing() {
		Log.d(TAG, "Sync Editing");
		
	}
	@Override
	public boolean getEditing() {
		return this.editing;
	}
	public void setEditing(boolean editing) {
		Log.d(TAG, "Set editing: " + editing);
		// Skips the title bar sync when the value is unchanged.
		if(this.editing == editing) return;
		this.editing = editing;
		TitleBar.instance.sync();
	}
	@Override
	public void create() {
		Log.d(TAG, "Create");
	}
	@Override
	public void select(UISelectable select) {
		Log.d(TAG, "Select");
		
		// The target state is the inverse of the current one. For example, with day A open,
		// tapping B calls A.select(false), which hides A and clears its point selection, then
		// B.select(true).
		boolean isSelected = !select.isSelected();
		
		//Clear if we are selecting
		if(isSelected) {
			for(PlanDayUI pdui : uiDays) {
				if(pdui.isSelected()) {
					pdui.select(false);
				}
			}
		}
		
		select.select(isSelected);
		
	}
	public UIFragment.OnStartListener getOnStartListener() {
		return new UIFragment.OnStartListener() {
			@Override
			public void onStart() {
				Log.d(TAG, "On Start check if empty plan");
				
				// A background thread waits 10 ms, then asks MainActivity to update, so the
				// refresh runs after onStart returns.
				new Thread() {
					@Override
					public void run() {
						try {
							Log.d(TAG, "Update in ms");
							sleep(10);
							Log.d(TAG, "Do the update");
							MainActivity.instance.update();
						} 
						catch(Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				
				// For a plan with no points, the add dialog opens on the first row; with no rows
				// to read, getLastTime gives -1, so the proposed start is 0.
				if(parent.getPoints() == null || parent.getPoints().isEmpty()){
					uiDays.get(0).showAddDialog();
				}
			}
		};
	}
}
