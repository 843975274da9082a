/*
 * Puts Kitchen in mode 3, Timer, and opens the plan editor from the boiler screen's setpoint, once
 * with a plan on the device and once without. With the plan, every PlanDayGraph in the item list
 * is drawn onto a Robolectric canvas and its round rectangles are read back as bars. The bar
 * height shows the graph already had its points when first drawn.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.List;

import standin.DeviceStandIn;
import velvefen.sicc.device.boiler.plan.ui.PlanDayGraph;

/** In Timer mode the boiler screen names the device's plan and the setpoint opens it, drawn with its bars; with
 * no plan from the device yet, it opens a new one. */
public class TimerModeTest extends AppRun {
    @Test
    public void setpointOpensThePlanInTimerMode() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        // 360 and 480 minutes are 06:00 and 08:00, the interval the editor row is checked for
        // below.
        kitchen.plan = DeviceStandIn.plan(0x1234, "Week", 550, 0, 360, 480);
        kitchen.mode = 3;
        open("Kitchen");
        // In Timer mode the subtitle shows the plan's name.
        waitFor("the plan's name", () -> shown(R.id.boiler_subtitle).equals("Week"), 5000);

        activity.findViewById(R.id.boiler_setpoint).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.title_plan), title());
        assertEquals("Week", rows().get(1));
        assertTrue(rows().get(3).contains("06:00-08:00"));

        // The shown graphs got their points before any graph was drawn; the 55°C bar still has height.
        List<Float> bars = new ArrayList<>();
        for (PlanDayGraph graph : graphs(activity.findViewById(R.id.item_list), new ArrayList<>())) {
            Canvas canvas = new Canvas();
            graph.draw(canvas);
            ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
            // Counting starts at the second round rectangle drawn on each canvas, and each later
            // one is taken as a bar.
            for (int i = 1; i < drawn.getRoundRectPaintHistoryCount(); i++)
                bars.add(drawn.getDrawnRoundRect(i).rect.height());
        }
        // The plan has a single point, so exactly one bar is drawn across all days.
        assertEquals(1, bars.size());
        assertTrue(bars.toString(), bars.get(0) > 0);
    }

    /**
     * Walks the view tree depth first and adds every PlanDayGraph to found, which it also returns.
     * A graph's own children are not searched.
     */
    static List<PlanDayGraph> graphs(View view, List<PlanDayGraph> found) {
        if (view instanceof PlanDayGraph)
            found.add((PlanDayGraph) view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                graphs(((ViewGroup) view).getChildAt(i), found);
        return found;
    }

    @Test
    public void setpointOpensANewPlanWhenNoneArrived() {
        DeviceStandIn.Device kitchen = standIn.get("Kitchen");
        kitchen.plan = null;
        kitchen.mode = 3;
        open("Kitchen");
        // Waits for the timer icon, since no plan name will appear to show that the state has
        // arrived.
        waitFor("the timer mode", () -> shadowOf(((ImageView) activity.findViewById(R.id.boiler_mode)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_mode_timer, 5000);

        activity.findViewById(R.id.boiler_setpoint).performClick();
        idle(500);
        assertEquals(activity.getString(R.string.title_plan), title());
        // With no plan received, the editor starts a new one.
        assertEquals("New preset", rows().get(1));
    }
}
