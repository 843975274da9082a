package velvefen.sicc.ui;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.communication.united.manager.UnitedRequestManager;
import velvefen.sicc.communication.wifi.WifiListener;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.device.pin.DevicePin;
import velvefen.sicc.tool.Saver;
import velvefen.sicc.tool.ToolDate;
import velvefen.sicc.tool.ToolString;
import velvefen.sicc.tool.ToolTemperature;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.dialog.DialogBase;

import java.util.ArrayList;

/**
 * MainActivity
 * The application entry point activity.
 * Handles:
 * - System initialization.
 * - Interface initialization.
 * - Permission requests.
 */
public class MainActivity extends AppCompatActivity {
    static final String TAG = "MainActivityTag";

    // Instance reference
    public static MainActivity instance;

    /**
     * Minimum splash time in milliseconds, counted from the start of onCreate.
     */
    static final long splashscreenTime = 3000;
    protected long timeDiff;

    public static boolean debug = false;

    @Override
    protected void onStart() {
        Log.d(TAG, "OnStart");

        // timeDiff is nonzero only between onCreate and the first onStart after it, so later
        // onStart calls skip the delay. For example, if onStart comes 1200 ms after onCreate, it
        // sleeps 1800 ms.
        if (timeDiff != 0) {
            timeDiff = System.currentTimeMillis() - timeDiff;
            Log.d(TAG, "Runtime is: " + timeDiff + " will sleep for " + (splashscreenTime - timeDiff));
            try {
                // If startup took more than 3000 ms the argument is negative. Thread.sleep then
                // throws IllegalArgumentException, which the catch below absorbs, and startup
                // continues.
                Thread.sleep(splashscreenTime - timeDiff);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reset so that returning from the background does not sleep again.
            timeDiff = 0;
        }

        requestPermissions();

        super.onStart();
    }

    /**
     * @brief Initialises UI and flags.
     * @param savedInstanceState Contains data about the last backup of this activity's instance.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "OnCreate");
        timeDiff = System.currentTimeMillis();
        // Set before the layout is inflated so the views pick up this theme.
        setTheme(R.style.AppTheme);

        // Lets the main thread do disk and network I/O, such as the UDP calls, without StrictMode
        // raising violations.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // No saved fragments are restored: their devices and workers are not kept, and
        // initializeUI shows the app's screens again from the start.
        super.onCreate(null);

        // Fix font size
        ToolString.adjustFontScale(getResources().getConfiguration(), this);

        // Set layout to the core layout
        setContentView(R.layout.activity_main);
        // Set the reference
        instance = this;

        // Lock the screen to portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Prepare system
        initializeSystem();
        // Must run after initializeSystem. It reads Device.devices and the hierarchy list created
        // there.
        initializeUI();
    }

    /**
     * @brief Changes the core fragment.
     * @param newFragment The fragment to display.
     */
    public Fragment currentFragment;
    /**
     * Every replacement goes on the fragment back stack. Back presses are handled through
     * Displayable.hierarchy instead, see onBackPressed.
     */
    public void setFragment(Fragment newFragment) {
        currentFragment = newFragment;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.core_layout, newFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public DialogBase criticalDialog = null;

    /**
     * @brief Initializes the application.
     */
    void initializeSystem() {
        // Tools
        Saver.initialize();
        // Tools and managers are initialized before devices are loaded and before the
        // communication threads start.
        ToolDate.initialize();
        ToolTemperature.initialize();
        UnitedParams.initialize(getApplicationContext());

        // Display
        Displayable.initialize();

        // Devices
        Device.initialize();
        Plan.initialize();
        DevicePin.initialize(getApplicationContext());

        // Communication
        UnitedManager.initialize();
        UnitedRequestManager.initialize();

        // Load devices and their pins
        Device.devices = Saver.loadDevices(); // load devices
        // Pins are attached to the list that was just loaded, so this must follow loadDevices.
        Saver.loadPins(Device.devices);
        Saver.checkPins(Device.devices);

        // Launch communication
        UnitedManager.instance.receiver.start();
        // Threads start only after the managers and the device list exist.
        UnitedManager.instance.discovery.start();
        UnitedManager.instance.pinger.start();
        UnitedManager.instance.poller.start();
        UnitedRequestManager.instance.start();

        UnitedManager.instance.poller.isActive = true;
        UnitedManager.instance.discovery.isActive = true;

        WifiListener.initialize(getApplicationContext());
    }

    /**
     * @brief Shows the necessary elements at startup.
     */
    void initializeUI()
    {
        Device.devices.getDisplayable().show();
    }

    private static final int PERMISSION_REQUEST_CODE = 100;
    void requestPermissions() {
        try {
            // Get set of permissions specified in manifest
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;

            // Add each permission that has not been granted yet to a list
            ArrayList<String> askPermissions = new ArrayList<>();
            for (String perm : permissions) {
                // Check if it was already granted
                if (ActivityCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Will request permission " + perm);
                    askPermissions.add(perm);

                    // Check if it should show additional information
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, perm)) {
                        Log.d(TAG, "Additional info for: " + perm);
                        // Not supported yet
                    } else {
                        Log.d(TAG, "Denied forever");
                    }
                }
            }

            Log.d(TAG, "Requesting " + askPermissions.size() + " permissions");
            String[] askPermissionsArray = askPermissions.toArray(new String[0]);
            // Request it in the form of an array
            if (!askPermissions.isEmpty()) {
                ActivityCompat.requestPermissions(this, askPermissionsArray, PERMISSION_REQUEST_CODE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name always resolves, so this only rethrows the checked
            // exception unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * @brief Handles permissions callbacks.
     * Logs whether the first requested permission was granted.
     * @param requestCode The request id.
     * @param permissions The permissions granted.
     * @param grantResults The results for each permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only the first result is inspected, even when several permissions were requested.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "PermissionCallback granted ");
                // Permissions granted, Proceed
            } else {
                Log.d(TAG, "PermissionCallback denied ");
                // Permission denied
                // Not coped yet
            }
        }
    }

    /**
     * @brief Updates the top-most fragment.
     * If no critical dialog is open and pending, it updates the top-most fragment's View.
     * If there is a critical dialog active, the dialog updates.
     */
    public void update() {
        // Work is posted to the main looper so update can be called from background communication
        // threads.
        Handler handler = new Handler(Looper.getMainLooper());

        if (criticalDialog == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Updates the top of the hierarchy, which must hold at least one entry by the
                    // time this runs.
                    Displayable.hierarchy.get(Displayable.hierarchy.size() - 1).update();
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the dialog may be cleared between posting and running.
                    if (criticalDialog != null)
                        criticalDialog.update();
                }
            });
        }
    }

    /**
     * @brief Handles user pressing back button.
     * If a critical dialog is active, nothing happens.
     * Otherwise, the top-most Displayable closes, or the application exits if it is the last one.
     */
    @Override
    public void onBackPressed()
    {
        // If a critical dialog displays, don't do anything
        if (criticalDialog != null)
            return;

        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                // System.exit does not return, so with a single entry left the close below is
                // never reached.
                if (Displayable.hierarchy.size() == 1) {
                    exitApplication();
                }
                Displayable.hierarchy.get(Displayable.hierarchy.size() - 1).close();
            }
        });
    }

    /**
     * @brief Lets the WiFi listener know the application is paused.
     */
    @Override
    public void onPause()
    {
        // Notified before super.onPause, and in onResume after super.onResume.
        WifiListener.getInstance().onPause(getApplicationContext());
        super.onPause();
    }

    /**
     * @brief Lets the WiFi listener know the application is resumed and updates the display.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        WifiListener.getInstance().onResume(getApplicationContext());

        // Load the display
        update();
    }

    public void exitApplication() {
        // Quit activity and process
        finishAndRemoveTask();
        // Ending the process also stops the communication threads and discards static state such
        // as instance and hierarchy.
        System.exit(0);
    }
}
