/*
 * Gives Kitchen a plan named Week, opens its preset list and works the row's switch and long
 * press. Each action is checked on the device side by waiting for the plan name it holds: Default
 * after the plan is switched off or deleted, and Week after it is switched on again.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Switch;

import org.junit.Test;

import standin.DeviceStandIn;

/** The plan list shows the device's plan; its switch activates it, and deleting it sends the empty plan. */
public class PlanListTest extends AppRun {
    Switch planSwitch() {
        // Looks the switch up again on each call, so it follows the current Week row.
        return row("Week").findViewById(R.id.element_preset_switch);
    }

    @Test
    public void plansAreListedActivatedAndDeleted() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        // The plan is set before the app reads Kitchen, so the list shows it as active.
        kitchen.plan = DeviceStandIn.plan(0x1234, "Week", 550, 0, 360, 480);
        waitForRow("Mode: Manual", 20000);
        open("Kitchen");
        menu(R.id.menu_presets);
        waitForRow("Week", 5000);
        // The Week row and the Create preset row.
        assertEquals(2, rows().size());
        assertTrue(rows().get(1), rows().get(1).contains("Create preset"));
        assertTrue(planSwitch().isChecked());

        planSwitch().performClick();
        // Switching off sends the empty plan, which the device then reports under the name
        // Default.
        waitFor("the empty plan sent", () -> kitchen.getPlanName().equals("Default"), 5000);
        assertFalse(planSwitch().isChecked());
        planSwitch().performClick();
        waitFor("the plan sent", () -> kitchen.getPlanName().equals("Week"), 5000);

        row("Week").performLongClick();
        assertEquals(R.drawable.icon_trash, shadowOf(activity.findViewById(R.id.title_right).getBackground()).getCreatedFromResId());
        clickRight();
        // Only the Create preset row is left.
        assertEquals(1, rows().size());
        waitFor("the empty plan sent", () -> kitchen.getPlanName().equals("Default"), 5000);
    }
}
