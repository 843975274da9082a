/*
 * Exercises the plan editor through its dialogs: a point is built by picking its start, end and
 * setpoint, tied to days, and checked by reading the text of each day's point list. day finds a
 * day row by its short title, and points flattens that row's point list into one string, so every
 * assertion compares plain text. The steps run in order on one unsaved plan, so later checks
 * depend on the points added earlier.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;

import standin.DeviceStandIn;

/** The plan editor: add points to days, edit and cancel, delete, refuse a wrong point, leave without saving. */
public class PlanEditTest extends AppRun {
    /**
     * Opens the time picker behind one field of the point dialog, sets hour and minute and
     * confirms with OK. The idles let each dialog open and close before the next step reads the
     * screen.
     */
    static void pickTime(Dialog point, int containerId, int hour, int minute) {
        point.findViewById(containerId).performClick();
        idle(300);
        Dialog picker = dialog();
        TimePicker timePicker = picker.findViewById(R.id.time_picker);
        timePicker.setHour(hour);
        timePicker.setMinute(minute);
        picker.findViewById(R.id.btn_ok).performClick();
        idle(300);
    }

    /** The shown editor's row of the day with this short name. */
    View day(String name) {
        // Row 3 of the editor holds the week's day rows; an unknown title fails the test instead
        // of returning null.
        ViewGroup days = (ViewGroup) rowViews().get(3);
        for (int i = 0; i < days.getChildCount(); i++)
            if (((TextView) days.getChildAt(i).findViewById(R.id.element_plan_day_title)).getText().toString().equals(name))
                return days.getChildAt(i);
        throw new AssertionError("no day " + name);
    }

    String points(String name) {
        // Each point reads like 07:00-09:30 60°C, and a day without points gives an empty string.
        return String.join(" ", texts(day(name).findViewById(R.id.element_plan_day_point_list)));
    }

    @Test
    public void pointsAreAddedEditedDeletedAndChecked() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        // A new plan opens the Schedule point dialog at once, so dialog() below is that point
        // editor.
        openNewPlan();
        assertEquals(activity.getString(R.string.title_plan), title());
        assertEquals("New preset", rows().get(1));

        Dialog point = dialog();
        assertTrue(dialogText(), dialogText().contains("Schedule point"));
        pickTime(point, R.id.plan_point_from_container, 7, 0);
        pickTime(point, R.id.plan_point_to_container, 9, 30);
        point.findViewById(R.id.plan_point_setpoint_container).performClick();
        idle(300);
        // Choice 8 of the setpoint list, which the next assertions read back as 60°C.
        pickInDialog(8);
        assertEquals("07:00", ((TextView) point.findViewById(R.id.plan_point_from_value)).getText().toString());
        assertEquals("60°C", ((TextView) point.findViewById(R.id.plan_point_setpoint_value)).getText().toString());
        // Walks the seven day toggles by resource id and clicks only Tu. The point shows on Sun as
        // well, so Sun was already chosen when the dialog opened.
        for (int i = 1; i <= 7; i++) {
            TextView dayView = point.findViewById(getResId(i));
            if (dayView.getText().toString().equals("Tu"))
                dayView.performClick();
        }
        ((android.app.AlertDialog) point).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        // The same 07:00 to 09:30 point at 60°C appears on both chosen days.
        assertEquals("07:00-09:30 60°C", points("Sun"));
        assertEquals("07:00-09:30 60°C", points("Tue"));

        // Editing a point and cancelling leaves it as it was.
        ((ViewGroup) day("Sun").findViewById(R.id.element_plan_day_point_list)).getChildAt(0).performClick();
        idle(300);
        point = dialog();
        // The start moves to 08:00 only inside the dialog; Cancel must drop it.
        pickTime(point, R.id.plan_point_from_container, 8, 0);
        ((android.app.AlertDialog) point).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        assertEquals("07:00-09:30 60°C", points("Sun"));

        // A long press selects a point of the open day and the trash deletes it.
        day("Sun").findViewById(R.id.element_plan_day_graph).performClick();
        // Clicking the graph opens the Sun day first, because only a point of the open day can be
        // selected.
        idle(300);
        ((ViewGroup) day("Sun").findViewById(R.id.element_plan_day_point_list)).getChildAt(0).performLongClick();
        idle(300);
        // While a point is selected the title's right button shows the trash icon, and clickRight
        // deletes the point.
        assertEquals(R.drawable.icon_trash, shadowOf(activity.findViewById(R.id.title_right).getBackground()).getCreatedFromResId());
        clickRight();
        assertEquals("", points("Sun"));
        // Deleting from Sun leaves Tue's copy, so each day keeps its own point.
        assertEquals("07:00-09:30 60°C", points("Tue"));

        // A point that ends before it starts is refused, and the app stays usable.
        day("Wed").findViewById(R.id.element_plan_day_container_create).performClick();
        idle(300);
        point = dialog();
        pickTime(point, R.id.plan_point_from_container, 10, 0);
        // 10:00 to 09:00 ends before it starts.
        pickTime(point, R.id.plan_point_to_container, 9, 0);
        ((android.app.AlertDialog) point).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertTrue(dialogText(), dialogText().contains("The end time must be after the start time"));
        dialog().dismiss();
        // The refusal leaves no critical dialog behind.
        assertNull(activity.criticalDialog);
        assertEquals("", points("Wed"));

        // Leaving with changes asks; No leaves without sending.
        activity.onBackPressed();
        idle(300);
        assertTrue(dialogText(), dialogText().contains("Save the changes?"));
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.title_plan_list), title());
        // One row means the unsaved plan was not added to the list.
        assertEquals(1, rows().size());
        // The device's plan name stays empty, so nothing was sent.
        assertEquals("", kitchen.getPlanName());
    }

    /**
     * Maps day toggles 1 to 7 to their view ids; index 0 holds 0 only so that day numbers index
     * the array directly.
     */
    static int getResId(int day) {
        return new int[]{0, R.id.element_plan_point_day1, R.id.element_plan_point_day2, R.id.element_plan_point_day3,
                R.id.element_plan_point_day4, R.id.element_plan_point_day5, R.id.element_plan_point_day6, R.id.element_plan_point_day7}[day];
    }
}
