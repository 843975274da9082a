/*
 * Drives the back key from a device screen to the device list and then from the list to an exit.
 * An exit would end the test JVM, so a temporary security manager turns the exit check into an
 * ExitCalled throw, and the finally block puts the old manager back on every path.
 */
package velvefen.sicc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.security.Permission;

/** The back key closes the top screen, and at the device list it exits the app. */
public class BackTest extends AppRun {
    static class ExitCalled extends SecurityException {
    }

    @Test
    public void backClosesScreensThenExits() {
        waitForRow("Ventilation", 20000);
        row("Ventilation").performClick();
        idle(300);
        activity.onBackPressed();
        idle(300);
        assertEquals(activity.getString(R.string.title_device_list), title());

        SecurityManager manager = System.getSecurityManager();
        // checkPermission allows everything, so only the exit check differs, and the finally block
        // can set the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled();
            }
        });
        try {
            activity.onBackPressed();
            idle(300);
        } catch (ExitCalled expected) {
            assertTrue(activity.isFinishing());
            return;
        } finally {
            System.setSecurityManager(manager);
        }
        // Reached only if the second back press returned without an exit check.
        throw new AssertionError("the app did not exit");
    }
}
