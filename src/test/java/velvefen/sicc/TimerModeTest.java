package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import standin.DeviceStandIn;

/** In Timer mode the boiler screen names the device's plan and the setpoint opens it. */
public class TimerModeTest extends AppRun {
    @Test
    public void setpointOpensThePlanInTimerMode() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        kitchen.plan = DeviceStandIn.plan(0x1234, "Week", 550, 0, 360, 480);
        kitchen.mode = 3;
        open("Kitchen");
        waitFor("the plan's name", () -> shown(R.id.boiler_subtitle).equals("Week"), 5000);

        activity.findViewById(R.id.boiler_setpoint).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.title_plan), title());
        assertEquals("Week", rows().get(1));
        assertTrue(rows().get(3).contains("06:00-08:00"));
    }
}
