package velvefen.sicc.communication.united.send;

import android.util.Log;

import velvefen.sicc.device.Device;
import velvefen.sicc.device.DeviceList;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Pings every local device about every 10 s and redraws the UI when an online state flipped.
 */
public class UnitedPinger extends Thread{
    /** Time between ping runs */
    public long sleep = 10 * 1000;
    /** Time between two ping events */
    public long interSleep = 100;
    /** Ping timeout */
    public int timeout = 1 * 1000;
    /** Number of tries */
    public int maxFail = 5;

    /** Control if thread is running */
    public volatile boolean isRunning = false;
    /** Control if thread is active and sending */
    public volatile boolean isActive = false;

    @Override
    public void run() {
        isRunning = true;
        isActive = true;

        Log.d("pinger_device", "Starting pinger");
        while (isRunning) {
            long start = System.currentTimeMillis();

            if(isActive) {
                boolean changed = false;
                DeviceList devices = new DeviceList(Device.devices);
                Log.d("pinger_devices", "Pinging " + devices.size() + " elements");

                //Ping every device
                for (Device dev : devices) {
                    try {
                        // Remote devices are skipped here; for them setMqttTimestamp sets the
                        // online state instead.
                        if (dev.isRemote() == false) {
                            if (pingDevice(dev)) {
                                changed = true;
                            }
                        }
                        sleep(100);
                    } catch (Exception e) {
                        Log.d("pinger_devices", "Error:" + e.getMessage());
                    }
                }

                Log.d("pinger_devices_ui", "Changed: " + changed);

                //Update ui
                if (Displayable.isOnlineType(Displayable.getLastType()) && changed) {
                    // The redraw happens only while an online-type screen is shown; changes found
                    // on other screens are not pushed.
                    Log.d("pinger_devices", "Update UI");
                    MainActivity.instance.update();
                }
            }

            long end = System.currentTimeMillis();
            // Run time is subtracted so runs start about every 10 s. A 3 s run then sleeps 7 s,
            // and a run over 10 s is followed at once.
            long diff = end - start;
            try {
                //Check execution time
                //Normal devices do not take time, so mostly will be sleeping
                //But unknown device may take long on pinging for timeouts
                if(diff < sleep) {
                    Log.d("pinger_devices", "Sleep for " + (sleep - diff));
                    sleep(sleep - diff);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Do a ping with tries on device
     * @param aDevice Device to ping
     * @param aTries Number of tries
     * @throws Exception
     * @return if online status has changed
     */
    public static boolean pingDevice(Device aDevice, int aTries) throws Exception {
        //Do a null check and throw exception
        if(aDevice == null )
            throw new Exception("Ping Device is NULL!!!!!");
        Log.d("pinger_device", "Ping " + aDevice.getName());

        // Returns true only when the online flag flipped. An unchanged state, or a ping that
        // threw, gives false.
        boolean changed = false;
        try {
            //Ping one device
            boolean newPing = executePing(aDevice.getIp(), aTries);

            //Check if state has changed online->offline
            if (!newPing && aDevice.isOnline()) {
                // Losing a local ping also marks the device remote, which can drop its IP (see
                // setRemote).
                changed = true;
                aDevice.setOnline(false);
                Log.d("pinger_device", "Device " + aDevice.getName() + " is offline");

                //Set remote is a device cannot be reached locally
                aDevice.setRemote(true);
            }
            //Check if state has changed offline->online
            else if (newPing && !aDevice.isOnline()) {
                changed = true;
                aDevice.setOnline(true);
                Log.d("pinger_device", "Device " + aDevice.getName() + " is online");
            }
        }
        catch (NullPointerException e) {
            //Handle wrong device or device address
            Log.d("pinger_device", "NullAddress for " + aDevice.getName() + " set remote");
            Log.d("pinger_device_mqtt", "Dev is " + aDevice.isRemote() + " and set false");
            // A null IP fails inside executePing at getHostAddress and lands here, so the device
            // is switched to remote.
            aDevice.setRemote(true);
        }
        catch (Exception e) {
            //All other unforeseen problems, e.g. parsing strings
            Log.d("pinger_device", e.getMessage());
        }

        return changed;
    }

    /** Ping a device with default number of tries */
    protected boolean pingDevice(Device aDevice) throws Exception {
        return pingDevice(aDevice, maxFail);
    }

    /** Set active state, if not active stay sleeping */
    public synchronized void setActive(boolean aActive) {
        isActive = aActive;
    }

    /**
     * Execute a ping with cmd commands
     */
    private static boolean executePing(InetAddress aIP, int aMaxFails) {
        boolean exit_value = false;

        Runtime runtime = Runtime.getRuntime();
        // -t num : TTL
        // -c num : stop after num packets
        // -w num : ping deadline after num seconds
        String cmd = "/system/bin/ping -c 1 -t 255 -w " + 1 + " " + aIP.getHostAddress();

        Log.d("pinger_test", "CMD=" + cmd);

        //Try to ping given number of times, this shall be done on wifi fails
        int cnt = 0;
        try {
            // Each try sends one packet with a 1 s deadline, and tries are 100 ms apart. With 5
            // tries an unreachable device costs about 5.5 s.
            while (true && cnt < aMaxFails) {
                Log.d("pinger_dev_" + aIP, "Try " + cnt + " from " + aMaxFails);
                Process ping = runtime.exec(cmd);
                int ret_value = ping.waitFor();
                ping.destroy();

                // Exit code 0 means a reply came back, and the first success ends the tries.
                if (ret_value == 0) {
                    return true;
                }

                // wait for a while
                Thread.sleep(100);
                cnt++;
            }
        } catch (InterruptedException ignore) {
            // An interrupt stops the remaining tries and counts as unreachable.
            ignore.printStackTrace();
            Log.d("pinger_device", " Exception ignore:" + ignore);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("pinger_device", " Exception IO:" + e);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        return exit_value;
    }
}
