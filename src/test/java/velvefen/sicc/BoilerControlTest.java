package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;

import standin.DeviceStandIn;

/** Power, mode and setpoint changed on the screen reach the device. */
public class BoilerControlTest extends AppRun {
    @Test
    public void powerModeAndSetpointAreWritten() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        waitForRow("Mode: Manual", 20000);
        open("Kitchen");

        activity.findViewById(R.id.boiler_setpoint).performClick();
        idle(300);
        assertTrue(dialogText(), dialogText().contains("Set temperature") && dialogText().contains("\n20\n25\n"));
        // The rows run 20, 25, … so row 7 is 20 + 7 × 5 = 55.
        betweenPolls(() -> pickInDialog(7));
        waitFor("setpoint 55 written", () -> kitchen.setpoint == 550, 5000);
        assertEquals("55", shown(R.id.boiler_setpoint));

        activity.findViewById(R.id.boiler_mode).performClick();
        idle(300);
        assertTrue(dialogText(), dialogText().contains("Manual\nEco\nSmart\nTimer\nTravel\nBoost"));
        betweenPolls(() -> pickInDialog(1));
        waitFor("Eco written", () -> kitchen.mode == 1, 5000);
        assertEquals(R.drawable.icon_mode_eco, shadowOf(((ImageView) activity.findViewById(R.id.boiler_mode)).getDrawable()).getCreatedFromResId());

        betweenPolls(() -> activity.findViewById(R.id.boiler_power).performClick());
        waitFor("power off written", () -> !kitchen.power, 5000);
        // Gives the screen time to redraw from the new state before the setpoint area is expected
        // to read Off.
        idle(1500);
        assertEquals("Off", shown(R.id.boiler_setpoint));
        assertFalse(kitchen.power);
    }
}
