package velvefen.sicc.communication.united.send;

import android.util.Log;

import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.ui.base.Displayable;

/**
 * Poller to query data
 */
public class UnitedPoller extends Thread {
    private static final String TAG = "uni_com_poller";

    /** Send period, initalized with main value */
    static int send_period = 1000;
    /** Fast send period to poll data */
    static final int fast_period = 250;
    /** Slow send period to poll data */
    static final int slow_period = 1000;

    /** Control if thread is running */
    public volatile boolean isRunning = false;

    /** Control if thread is active and sending */
    public volatile boolean isActive = false;

    @Override
    public void run() {
        isRunning = true;
        // The period follows the screen: 250 ms while a boiler is shown and 1000 ms on the device
        // list. Other screens send nothing and keep the last period.
        while (isRunning) {
            if(isActive) {
                Displayable.Types last_type = Displayable.getLastType();
                if(last_type == Displayable.Types.Boiler) {
                    poll_boiler();
                }
                else if(last_type == Displayable.Types.DeviceList){
                    poll_all();
                }
            }

            try {
                sleep(send_period);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Check if boiler is shown on screen and poll status quickly */
    protected void poll_boiler() {
        Displayable last = Displayable.getLast();
        if(last.getType() != Displayable.Types.Boiler)
            return;

        send_period = fast_period;

        Boiler.BoilerDisplay boiler_disp = (Boiler.BoilerDisplay)last;
        Boiler boiler = boiler_disp.getParent();
        if(boiler == null)
            return;

        poll_device(boiler);
    }

    /** Poll status from all devices*/
    protected void poll_all() {
        send_period = slow_period;

        for (Device dev : Device.devices)
            poll_device(dev);
    }

    /** Poll status of a single device, but only if bool status idle */
    protected void poll_device(Device aDevice) {
        //Poll boiler when available
        if(aDevice instanceof Boiler) {
            // A boiler gets at most one action per cycle: wait for a running write, else send
            // pending changes, else poll if local. Non-boilers are ignored.
            if(aDevice.isWriting()) {
                Log.d(TAG, "is writing");
            }
            else if(aDevice.isChanged()){
                Log.d(TAG, "is changed");
                // The device is marked writing before the write thread starts, so the next cycle
                // (250 ms later at the fast rate) skips it.
                aDevice.setWriting(true);
                aDevice.setChanged(false);
                aDevice.write();
            }
            else if(!aDevice.isRemote()){
                Log.d(TAG, "Poll dev " + aDevice.getName());
                // Remote boilers without changes are not polled here.
                UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.control_read, 0, null, aDevice.getIp(), UnitedParams.port);
            }
        }
    }

    public synchronized void setActive(boolean aActive) {
        isActive = aActive;
    }
}
