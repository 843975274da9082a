package velvefen.sicc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.ui.MainActivity;

/**
 * Runs MainActivity under Robolectric beside the device stand-in, keeps the main looper going
 * while the app's threads work, and reads and taps the screen as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    protected DeviceStandIn standIn;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startApp() throws Exception {
        if (Boolean.getBoolean("app.log"))
            ShadowLog.stream = System.out;
        standIn = DeviceStandIn.withDefaultDevices(System.getProperty("united.address"), Integer.getInteger("united.port"));
        beforeStart();
        standIn.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Writes one of the app's files before it starts. */
    public static void saveFile(String name, String content) throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath(), content.getBytes());
    }

    /** Saves the boiler, its default pin and its MQTT login, and takes it off the local network. */
    public void saveRemote(String name, int id) throws Exception {
        saveFile("est100_devices", String.format("%08X;32;%s;2.0.0\n", id, name));
        saveFile("pins", String.format("%08X:00000000\n", id));
        saveFile("mqtt_params", String.format("dev%016X\npw%030X\nmqtt.example", id, id));
        standIn.get(name).local = false;
    }

    /** Runs before the stand-in and the app start: saved files, device state. */
    protected void beforeStart() throws Exception {
    }

    @After
    public void stopStandIn() {
        standIn.stop();
    }

    /** Lets the app work for the given time, running what its threads post to the main looper. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("Timed out waiting for " + what);
            idle(100);
        }
    }

    /** How many live threads are of the class with this simple name. */
    public static long threads(String simpleName) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getClass().getSimpleName().equals(simpleName)).count();
    }

    /** Makes a change on a boiler's screen while the poller sends no reads: a read answered before
     * the change and parsed after it puts the old state back before the poller writes. */
    public static void betweenPolls(Runnable change) {
        UnitedManager.instance.poller.setActive(false);
        idle(300);
        change.run();
        UnitedManager.instance.poller.setActive(true);
    }

    public String title() {
        return ((TextView) activity.findViewById(R.id.title_title)).getText().toString();
    }

    public ListView list() {
        return (ListView) activity.findViewById(R.id.item_list);
    }

    /** A fresh view of each row of the shown list, as the list's adapter makes it. */
    public List<View> rowViews() {
        List<View> views = new ArrayList<>();
        ListView list = list();
        if (list == null || list.getAdapter() == null)
            return views;
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            views.add(adapter.getView(i, null, list));
        return views;
    }

    /** The texts of each row of the shown list, joined with " | ". */
    public List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (View view : rowViews())
            rows.add(String.join(" | ", texts(view)));
        return rows;
    }

    public View row(String containing) {
        for (View view : rowViews())
            if (String.join(" | ", texts(view)).contains(containing))
                return view;
        fail("No row with " + containing + " in " + rows());
        return null;
    }

    public void waitForRow(String containing, long timeoutMillis) {
        waitFor("a row with " + containing, () -> rows().stream().anyMatch(r -> r.contains(containing)), timeoutMillis);
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && !(view instanceof Button) && view.getVisibility() == View.VISIBLE)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            // Every row, not only those laid out on the screen.
            Adapter adapter = ((ListView) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++)
                texts.addAll(texts(adapter.getView(i, null, (ListView) view)));
        } else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    public void clickLeft() {
        activity.findViewById(R.id.title_left).performClick();
        idle(200);
    }

    public void clickRight() {
        activity.findViewById(R.id.title_right).performClick();
        idle(200);
    }

    /** Opens the title bar's menu and picks the item. */
    public void menu(int itemId) {
        clickRight();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(itemId, 0);
        idle(200);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** All texts of the latest dialog: title, message views and list rows. */
    public static String dialogText() {
        Dialog dialog = dialog();
        if (dialog == null || !dialog.isShowing())
            return "";
        return String.join("\n", texts(dialog.getWindow().getDecorView()));
    }

    /** Taps row i of the latest dialog's list. */
    public static void pickInDialog(int i) {
        ListView list = dialog().findViewById(R.id.dialog_list_list);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle(300);
    }

    /** Taps the device's row and waits for its screen to show its state. */
    public void open(String name) {
        waitForRow(name, 20000);
        row(name).performClick();
        idle(500);
    }

    /** Opens Kitchen's presets and taps the create row, which opens the editor with a new plan. */
    public void openNewPlan() {
        waitForRow("Mode: Manual", 20000);
        open("Kitchen");
        menu(R.id.menu_presets);
        row("Create preset").performClick();
        idle(500);
    }

    /** Taps row i of the shown list, types the text into the dialog that opens and confirms it. */
    public void edit(int row, String text) {
        rowViews().get(row).performClick();
        idle(300);
        ((EditText) dialog().findViewById(R.id.dialog_textedit_text)).setText(text);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    public String shown(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    public static void dialogButton(int which) {
        ((AlertDialog) dialog()).getButton(which).performClick();
        idle(200);
    }
}
