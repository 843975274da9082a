package velvefen.sicc;

import org.junit.Test;

import java.util.List;

/**
 * The app's start: MainActivity under Robolectric beside the device stand-in. It keeps the main
 * looper running for launch.seconds (30 by default) and prints what the screen shows whenever it
 * changes. Run: mvn -q test -Dtest=AppLauncher -Dlaunch.seconds=30
 */
public class AppLauncher extends AppRun {
    @Test
    public void run() {
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("launch.seconds", 30);
        String shown = "";
        while (System.currentTimeMillis() < end) {
            idle(500);
            List<String> rows = rows();
            String screen = "== " + title() + " ==\n" + String.join("\n", rows) + "\n";
            if (!screen.equals(shown))
                System.out.print(screen);
            shown = screen;
        }
    }
}
