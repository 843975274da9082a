/*
 * A long press on Kitchen marks it and turns the right title button into a trash icon. Bathroom is
 * tapped twice, so its mark is set and cleared. Tapping the trash must remove only Kitchen from
 * the shown list and the saved device file, and bring the menu icon back.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** A long press marks devices, a tap toggles the mark, and the trash deletes the marked ones. */
public class DeleteTest extends AppRun {
    /**
     * Tells the icons apart by the drawable resource the right button's background was created
     * from.
     */
    int rightIcon() {
        return shadowOf(activity.findViewById(R.id.title_right).getBackground()).getCreatedFromResId();
    }

    @Test
    public void markedDevicesAreDeleted() throws Exception {
        waitForRow("Bathroom", 20000);
        waitForRow("Kitchen", 20000);
        assertEquals(R.drawable.icon_menu, rightIcon());

        row("Kitchen").performLongClick();
        assertEquals(R.drawable.icon_trash, rightIcon());
        row("Bathroom").performClick();
        row("Bathroom").performClick();

        // Taken off the local network first, so discovery cannot add Kitchen again before the
        // checks.
        standIn.get("Kitchen").local = false;
        activity.findViewById(R.id.title_right).performClick();
        idle(200);

        assertEquals(R.drawable.icon_menu, rightIcon());
        assertFalse(rows().toString(), rows().toString().contains("Kitchen"));
        assertTrue(rows().toString().contains("Bathroom"));
        String devices = new String(Files.readAllBytes(new File(activity.getFilesDir(), "est100_devices").toPath()));
        assertFalse(devices, devices.contains("Kitchen"));
        assertTrue(devices, devices.contains("Bathroom"));
    }
}
