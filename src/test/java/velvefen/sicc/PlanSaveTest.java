/*
 * Builds a one-point plan from 06:30 to 08:00 and tries to save it first with an empty name, then
 * with Morning. It then reads the device's plan back through the preset list. Row 1 of the editor
 * is the name field, and clickRight saves.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Test;

import standin.DeviceStandIn;

/** A valid plan is saved to the device and read back; one without a name is refused. */
public class PlanSaveTest extends AppRun {
    @Test
    public void planIsSavedToTheDevice() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        openNewPlan();
        Dialog point = dialog();
        PlanEditTest.pickTime(point, R.id.plan_point_from_container, 6, 30);
        PlanEditTest.pickTime(point, R.id.plan_point_to_container, 8, 0);
        ((AlertDialog) point).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);

        edit(1, "");
        clickRight();
        // An empty name is refused and the editor stays open.
        assertTrue(dialogText(), dialogText().contains("A preset needs a name and at least one point"));
        dialog().dismiss();
        assertEquals(activity.getString(R.string.title_plan), title());

        edit(1, "Morning");
        clickRight();
        waitFor("the plan sent", () -> kitchen.getPlanName().equals("Morning"), 5000);
        assertEquals(activity.getString(R.string.title_plan_list), title());
        waitForRow("Morning", 3000);

        // The device's plan read back is the plan that was sent.
        clickLeft();
        // Reopening the presets reads the plan from the device again; the two rows are Morning and
        // Create preset.
        menu(R.id.menu_presets);
        idle(1000);
        assertEquals(2, rows().size());
        row("Morning").performClick();
        idle(500);
        // The point was saved with no setpoint pick and no day change, and it comes back on Sun at
        // 55°C.
        assertTrue(rows().get(3), rows().get(3).contains("Sun | 06:30-08:00 | 55°C"));
    }
}
