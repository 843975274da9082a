package velvefen.sicc;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

/** The refresh button spins and sends a discovery at once. */
public class RefreshTest extends AppRun {
    @Test
    public void refreshSpinsAndDiscovers() {
        standIn.get("Ventilation").local = false;
        waitForRow("Kitchen", 20000);
        idle(1000);
        standIn.get("Ventilation").local = true;

        View left = activity.findViewById(R.id.title_left);
        left.performClick();
        idle(1500);
        assertEquals(360f, left.getRotation(), 0.1f);
        // The next periodic discovery comes 6 s after the first one; the refresh answers sooner.
        waitForRow("Ventilation", 2500);
    }
}
