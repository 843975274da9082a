/*
 * Reads the day titles of a new plan in screen order under the en-rEG resource qualifier.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Where the week starts on Saturday, the plan editor lists each weekday once, from Saturday on. */
@Config(qualifiers = "en-rEG")
public class PlanWeekStartTest extends AppRun {
    @Test
    public void daysFollowTheLocalesFirstDay() {
        openNewPlan();
        // A new plan opens with the point dialog, so it is closed before the editor rows are read.
        dialog().dismiss();
        ViewGroup days = (ViewGroup) rowViews().get(3);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < days.getChildCount(); i++)
            titles.add(((TextView) days.getChildAt(i).findViewById(R.id.element_plan_day_title)).getText().toString());
        // Seven titles, none repeated, beginning with Sat.
        assertEquals("[Sat, Sun, Mon, Tue, Wed, Thu, Fri]", titles.toString());
    }
}
