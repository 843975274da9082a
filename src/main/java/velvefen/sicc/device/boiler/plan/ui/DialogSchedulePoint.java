/*
 * Edits one schedule point in a dialog and copies it to every weekday the user selects. setPoint
 * and setParent must be called before the dialog is built, since build reads the point and the
 * parent's day. The From, To and setpoint rows open pickers, and update redraws the three values.
 * Cancel restores the copy taken in setPoint, while OK checks the point and hands a per-day copy
 * to the parent. While open, the dialog is registered as MainActivity's criticalDialog and exit
 * clears it from there.
 */
package velvefen.sicc.device.boiler.plan.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import velvefen.sicc.R;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.boiler.plan.SchedulePoint;
import velvefen.sicc.tool.ToolDate;
import velvefen.sicc.tool.ToolTemperature;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.dialog.DialogBase;
import velvefen.sicc.ui.dialog.DialogError;
import velvefen.sicc.ui.dialog.DialogTemperature;
import velvefen.sicc.ui.dialog.DialogTimePicker;

public class DialogSchedulePoint extends DialogBase {
	static final String TAG = "DialogSchedulePoint";
	TextView fromText;
	TextView toText;
	TextView setpointText;
	/**
	 * The point being edited; the pickers change it in place.
	 */
	SchedulePoint point = null;
	Dialog dialogCtrl = null;
	PlanDayUI parent;
	
	RelativeLayout containerFrom;
	RelativeLayout containerTo;
	RelativeLayout containerSetpoint;
	
	DialogTimePicker timePicker;
	
	/**
	 * Copy taken in setPoint, which Cancel uses to undo picker edits.
	 */
	SchedulePoint clone;
	
	/**
	 * Day toggles in display order; index i maps to a day number through ToolDate.getIndexOfDay.
	 */
	TextView[] days = new TextView[7];
	
	public void setPoint(SchedulePoint point) {
		this.point = point;
		clone = new SchedulePoint(point);
	}
	public void setParent(PlanDayUI planDayUI) {
		this.parent = planDayUI;
	}
	public DialogSchedulePoint() {
		this.title = MainActivity.instance.getResources().getString(R.string.title_plan_point);
	}
	
	@Override
	public void build(AlertDialog.Builder builder) {
		Log.d(TAG, "Build");
		
		// Without a point the builder gets no body and no buttons.
		if(point == null) {
			Log.d(TAG, "No data");
			return;
		}
		
		View dialogBody = MainActivity.instance.getLayoutInflater().inflate(R.layout.dialog_plan_point, null);
		
		fromText = dialogBody.findViewById(R.id.plan_point_from_value);
		toText = dialogBody.findViewById(R.id.plan_point_to_value);
		setpointText = dialogBody.findViewById(R.id.plan_point_setpoint_value);
		
		days[0] = dialogBody.findViewById(R.id.element_plan_point_day1);
		days[1] = dialogBody.findViewById(R.id.element_plan_point_day2);
		days[2] = dialogBody.findViewById(R.id.element_plan_point_day3);
		days[3] = dialogBody.findViewById(R.id.element_plan_point_day4);
		days[4] = dialogBody.findViewById(R.id.element_plan_point_day5);
		days[5] = dialogBody.findViewById(R.id.element_plan_point_day6);
		days[6] = dialogBody.findViewById(R.id.element_plan_point_day7);
		
		// Each toggle shows the short name of its mapped day and starts selected only for the day
		// the parent shows.
		for(int i = 0; i < 7; i++) {
			int dayNumber = ToolDate.getIndexOfDay(i);
			days[i].setOnClickListener(new DayListener(days[i], dayNumber));
			days[i].setText(ToolDate.getDayShort2(dayNumber));
			if(parent.getDay() == dayNumber) {
				days[i].setSelected(true);
			}
		}
		
		containerFrom = dialogBody.findViewById(R.id.plan_point_from_container);
		containerTo = dialogBody.findViewById(R.id.plan_point_to_container);
		containerSetpoint = dialogBody.findViewById(R.id.plan_point_setpoint_container);
		
		containerFrom.setOnClickListener(getFromListener());
		containerTo.setOnClickListener(getToListener());
		containerSetpoint.setOnClickListener(getSetpointListener());
		
		// Fills the three value rows from the point before the body is attached.
		dataToUI();
		
		builder.setPositiveButton(MainActivity.instance.getResources().getString(R.string.dialog_ok) , positiveListener());
		builder.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_cancel), negativeListener());
		builder.setView(dialogBody);
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.d(TAG, "OnCreateDialog");
		
		// build fills the builder first; the custom title is added after it.
		final AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialog);

		build(builder);

		View titleBar = MainActivity.instance.getLayoutInflater().inflate(R.layout.dialog_title, null);
		TextView textView = titleBar.findViewById(R.id.dialog_title_text);
		textView.setText(title);
		builder.setCustomTitle(titleBar);
		
		final AlertDialog dialog = builder.create();
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				// Together with setCanceledOnTouchOutside(false), Back and outside touches don't
				// close the dialog, so OK or Cancel decides whether the point is kept or restored.
				DialogSchedulePoint.this.setCancelable(false);
				DialogSchedulePoint.this.removeGhostView(dialog);
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		
		dialogCtrl = dialog;
		// Registered here and cleared again in exit.
		MainActivity.instance.criticalDialog = this;
		
		return dialog;
	}
	
	protected DialogInterface.OnClickListener positiveListener() {
		 return new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int id) {
                     Log.d("updater_ui", "OK click");
                     saveAndExit();
             }
		};
	}
	protected DialogInterface.OnClickListener negativeListener() {
		return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                    Log.d("updater_ui", "NEG click");
                    // The pickers edited the point itself, so Cancel puts back the values it had.
                    point.setValues(clone);
                    exit();
            }
		};
	}
	/**
	 * DialogFragment takes the dialog's dismiss listener for itself, so it is called from
	 * onDismiss. Also runs after OK and Cancel, so exit can run twice. It only clears
	 * criticalDialog and dismisses.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		dismissListener().onDismiss(dialog);
	}

	protected DialogInterface.OnDismissListener dismissListener() {
		return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            	Log.d(TAG, "Dismiss");
            	exit();
            }
		};
	}
	
	/**
	 * Shows the point's formatted start, stop and setpoint; needs build to have found the three
	 * views first.
	 */
	public void dataToUI() {
		Log.d(TAG, "Data to UI");
		
		fromText.setText(point.startToString());
		toText.setText(point.stopToString());
		setpointText.setText(point.setpointToString());
	}

	@Override
	public void update() {
		super.update();
		dataToUI();
	}
	
	public View.OnClickListener getFromListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "From Listener");
				// Passes the current start as hour and minute; isFrom true tells the picker that
				// this is the start end of the point.
				createTimePicker(point.getTimeStartArray(), true, MainActivity.instance.getResources().getString(R.string.title_time_start));
			}
		};
	}
	
	public View.OnClickListener getToListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "To Listener");
				// Same as the From row but with the stop time and isFrom false.
				createTimePicker(point.getTimeStopArray(), false,MainActivity.instance.getResources().getString(R.string.title_time_stop)); 
			}
		};
	}
	
	public View.OnClickListener getSetpointListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Setpoint Listener");
				createTemperaturePicker();
			}
		};
	}
	
	void createTemperaturePicker() {
		Log.d(TAG, "Manual Dialog");
		final DialogTemperature dtr = DialogTemperature.display(getBoiler());
		
		dtr.setListener(new AdapterView.OnItemClickListener() { // Set listener for work

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// The list index picks a temperature from the boiler's range, stored times ten as
				// the setpoint, so 21 becomes 210; then the picker closes and the rows are
				// refreshed.
				getPoint().setSetpoint(((Integer) ToolTemperature.getTemperatureRange(getBoiler()).get(index)) * 10);
				dtr.dismiss();
				update();
			}
		});
		dtr.show(); // Display Dialog
	}
	/**
	 * Reaches the device through the parent's parent; returns null when that device isn't a
	 * Boiler.
	 */
	public Boiler getBoiler() {
		Device device = parent.parent.device;
		if(device instanceof Boiler) {
			return (Boiler) device;
		}
		return null;
	}
	/**
	 * data holds hour then minute; the picker gets this dialog as its parent.
	 */
	void createTimePicker(int [] data, boolean isFrom, String title) {
		Log.d(TAG, "Create Time Picker");
		timePicker = new DialogTimePicker();
		timePicker.setTime(data[0], data[1]);
		timePicker.setTitle(title);
		timePicker.setIsFrom(isFrom);
		timePicker.setParent(this);
		timePicker.show();
	}
	
	void exit() {
		Log.d(TAG, "Exit");
		MainActivity.instance.criticalDialog = null;
		dismiss();
	}
	
	/**
	 * A point that fails its own check shows an error and leaves the parent's schedule unchanged.
	 */
	void saveAndExit() {
		Log.d(TAG, "Save and exit");
		if(!point.check()) {
			DialogError.display(MainActivity.instance.getResources().getString(R.string.dialog_error),
					MainActivity.instance.getResources().getString(R.string.error_plan_stop_time));
			return;
		}
		
		// Each selected day gets its own copy with that day set, so the parent stores independent
		// points and the edited point keeps its own day.
		for(int i = 0; i < days.length; i++) {
			if(days[i].isSelected()) {
				Log.d(TAG, "Is selected for day " + i+ " adding to list");
				SchedulePoint newPoint = new SchedulePoint(this.point);
				newPoint.setDay(ToolDate.getIndexOfDay(i));
				parent.update(newPoint);
			}
		}
		
		exit();
	}
	
	private SchedulePoint check() {
		if(point.check() == false) {
			Log.d(TAG, "Point is bad!");
			return point;
		}
		return null;
	}
	
	public SchedulePoint getPoint() {
		return point;
	}
	
	/**
	 * Toggles its view's selection; saveAndExit later reads these states to choose the days.
	 */
	public class DayListener implements View.OnClickListener {
		int day;
		TextView textView;
		public DayListener(TextView view, int day) {
			this.textView = view;
			this.day = day;
		}
		@Override
		public void onClick(View v) {
			Log.d(TAG, "Click on day");
			textView.setSelected(!textView.isSelected());
		}
	}
}
