/*
 * Picks a start or stop time of a schedule point in 24-hour form. The chosen hour and minute live
 * in fields: setTime loads them, dataToUI copies them into the TimePicker, and the picker's change
 * listener copies every change back through uiToData. Only the layout's own OK button writes them
 * to the parent DialogSchedulePoint's point, as minutes since midnight, and asks the parent to
 * update; its Cancel button just dismisses. setParent, setTime and setIsFrom must be called before
 * the dialog is created, and back presses or outside taps do not close it.
 */
package velvefen.sicc.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import velvefen.sicc.R;
import velvefen.sicc.device.boiler.plan.SchedulePoint;
import velvefen.sicc.device.boiler.plan.ui.DialogSchedulePoint;
import velvefen.sicc.ui.MainActivity;

public class DialogTimePicker extends DialogBase {

    final static String TAG = "DialogTimePicker";

    TimePicker timePicker;
    Button btnOk;
    Button btnCancel;
    DialogSchedulePoint parent;
    int hour;           // This data is not saved into Schedule point immediately.
    int minute;         // This data is not saved into Schedule point immediately.
    /**
     * True writes the start time of the point, false the stop time.
     */
    boolean isFrom = true;
    int changeCnt = 0;
    int maxChangeCnt = 6;

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public void setParent(DialogSchedulePoint parent) {
        this.parent = parent;
    }

    public void setIsFrom(boolean res) {
        isFrom = res;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    /**
     * Only inflates the view and looks up its widgets; onCreateDialog relies on these fields being
     * set before it wires listeners.
     */
    public void build(AlertDialog.Builder builder) {

        Log.d(TAG, "Build");

        LayoutInflater inflater = MainActivity.instance.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_time_picker, null);

        timePicker = v.findViewById(R.id.time_picker);
        btnOk = v.findViewById(R.id.btn_ok);
        btnCancel = v.findViewById(R.id.btn_cancel);
        timePicker.setIs24HourView(true);
        builder.setView(v);
    }

    /**
     * Hides the view at child index 4 of the picker's first child; any failure, such as a
     * different view tree, is caught and logged.
     */
    private void removeSwitchMode(TimePicker timePicker) {
        try {
            ViewGroup layout = (ViewGroup) timePicker.getChildAt(0);
            ViewGroup timePickerSpinner = (ViewGroup) layout.getChildAt(4);
            timePickerSpinner.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            Log.d(TAG, "Unable to delete toggle button!");
            e.printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Log.d(TAG, "OnCreateDialog");
        // Unlike the base, no custom style is applied and no default buttons are set before build.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        build(builder);

        LayoutInflater inflater = MainActivity.instance.getLayoutInflater();

        View v = inflater.inflate(R.layout.dialog_title, null);
        ((TextView) v.findViewById(R.id.dialog_title_text)).setText(title);
        builder.setCustomTitle(v);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Together with setCanceledOnTouchOutside below, this leaves the layout's buttons
                // as the only way to close the dialog.
                DialogTimePicker.this.setCancelable(false);
                removeGhostView(dialog); // removes ghost button
                timePicker.setIs24HourView(true);
                // Re-applies the stored time after the dialog is shown; the change listener
                // attached below is live by then, so it copies the same values back.
                dataToUI();
            }
        });

        // Fills the picker before the time listener is attached, so this first fill does not go
        // through uiToData.
        dataToUI();

        builder.setPositiveButton(MainActivity.instance.getResources().getString(R.string.dialog_ok), positiveListener());
        builder.setNegativeButton(MainActivity.instance.getResources().getString(R.string.dialog_cancel), negativeListener());

        // The layout's own buttons carry the real actions: OK saves, Cancel leaves the schedule
        // point untouched.
        btnOk.setOnClickListener(btnOkListener());
        btnCancel.setOnClickListener(btnCancelListener());

        timePicker.setOnTimeChangedListener(timeListener());

        dialog.setCanceledOnTouchOutside(false);
        MainActivity.instance.criticalDialog = this;

        return dialog;
    }

    public void dataToUI() {

        // Below API 23 the picker only offers setCurrentHour and setCurrentMinute, so the older
        // calls are used there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        } else {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }
    }

    void uiToData() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();
        } else {
            hour = timePicker.getHour();
            minute = timePicker.getMinute();
        }
    }

    protected View.OnClickListener btnOkListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "OK listener");
                // Writes to the parent before dismissing, so the parent refreshes with the new
                // time.
                dataToParent();
                DialogTimePicker.this.dismiss();
            }
        };
    }

    protected View.OnClickListener btnCancelListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "CANCEL listener");
                DialogTimePicker.this.dismiss();
            }
        };
    }

    protected DialogInterface.OnClickListener positiveListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("updater_ui", "OK click");
            }
        };
    }

    protected DialogInterface.OnClickListener negativeListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.d("updater_ui", "NEG click");
            }
        };
    }

    /**
     * DialogFragment takes the dialog's dismiss listener for itself, so it is called from here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A new logging listener is created on each dismiss; subclasses can override
        // dismissListener to act on it.
        dismissListener().onDismiss(dialog);
    }

    protected DialogInterface.OnDismissListener dismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.d(TAG, "Dismiss");
            }
        };
    }

    protected TimePicker.OnTimeChangedListener timeListener() {
        return new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {

                // Logs the picker's new values next to the stored ones before they are
                // overwritten.
                Log.d(TAG, "Begin Change " + hour + ":" + minute + " my values:" + DialogTimePicker.this.hour + ":" + DialogTimePicker.this.minute +
                        " changeCnt:" + changeCnt + " maxChangeCnt:" + maxChangeCnt);
                uiToData();
            }
        };
    }

    void dataToParent() {

        SchedulePoint point = parent.getPoint();
        // Minutes since midnight: 7:30 gives 7*60+30 = 450, and 23:59 gives 1439.
        int time = hour * 60 + minute;

        if (isFrom)
            point.setTimeStart(time);
        else
            point.setTimeStop(time);

        // Lets the parent dialog redraw after the point changed.
        parent.update();
    }

    private void hideTimeHeaderLayout(TimePicker timePicker) {

        // Looks up a platform view id by name; when the picker has no such view nothing changes.
        int id = Resources.getSystem().getIdentifier("time_header", "id", "android");
        View view = timePicker.findViewById(id);

        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

}
