package velvefen.sicc;

import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import org.junit.Test;

import standin.DeviceStandIn;

/** A remote boiler's plan comes from PlanRead, and activating plans publishes them to PlanWrite. */
public class MqttPlanTest extends AppRun {
    @Override
    protected void beforeStart() throws Exception {
        saveRemote("Kitchen", 0x44332211);
        // The plan has id 0x1234 and name Week, with 550 tenths (55.0 degrees) on day 0 from 06:00
        // (minute 360) to 08:00 (minute 480).
        standIn.get("Kitchen").plan = DeviceStandIn.plan(0x1234, "Week", 550, 0, 360, 480);
    }

    @Test
    public void remotePlansAreReadAndWritten() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        waitForRow("Mode: Manual", 30000);
        open("Kitchen");
        menu(R.id.menu_presets);
        waitForRow("Week", 5000);
        Switch active = row("Week").findViewById(R.id.element_preset_switch);
        assertTrue(active.isChecked());

        active.performClick();
        waitFor("the empty plan published", () -> kitchen.getPlanName().equals("Default"), 5000);
        ((Switch) row("Week").findViewById(R.id.element_preset_switch)).performClick();
        waitFor("the plan published", () -> kitchen.getPlanName().equals("Week"), 5000);
    }
}
