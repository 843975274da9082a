/*
 * Puts Kitchen in mode 33 with a problem in its second slot before opening it. It then checks the
 * code shown in place of the setpoint, the dialog that explains it, the limited-mode note behind
 * the mode button, and that the UIErrorUpdate threads stop once the screen is left.
 */
package velvefen.sicc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** In limited mode the active problem's code takes the setpoint's place, and taps explain it; leaving the screen ends its redraws. */
public class BoilerProblemTest extends AppRun {
    @Test
    public void activeProblemsAreShownAndExplained() {
        standIn.get("Kitchen").mode = 33;
        // Only slot 1 is set, so the dialog must explain W2 alone and list no W1 entry.
        standIn.get("Kitchen").problems[1] = 0x8002;
        open("Kitchen");
        waitFor("the problem code", () -> shown(R.id.boiler_problem).equals("W02"), 10000);

        activity.findViewById(R.id.boiler_problem).performClick();
        idle(300);
        String problems = dialogText();
        assertTrue(problems, problems.contains("W2-Sensor drift\nThe temperature sensors disagree. Have them checked."));
        assertTrue(problems, !problems.contains("W1-"));
        dialog().dismiss();

        activity.findViewById(R.id.boiler_mode).performClick();
        idle(300);
        assertTrue(dialogText(), dialogText().contains("works in limited mode"));
        dialog().dismiss();

        clickLeft();
        // threads counts live threads by simple class name, so this waits until no redraw thread
        // is alive.
        waitFor("the problem redraws to end", () -> threads("UIErrorUpdate") == 0, 5000);
    }
}
