/*
 * Builds MainActivity directly and checks that it starts on the device list, with both title
 * buttons visible and a single view in the navigation layout.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velvefen.sicc.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheDeviceList() {
        // setup takes the activity through create, start and resume, so the views exist before
        // they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getString(R.string.title_device_list),
                ((TextView) activity.findViewById(R.id.title_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_left).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_right).getVisibility());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.navigation_layout)).getChildCount());
    }
}
