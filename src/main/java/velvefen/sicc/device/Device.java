/*
 * Base class for every device, with a static list of all devices and per-device configuration,
 * data, plan, pin and state flags. create builds a concrete device from a reported type and fills
 * in its configuration and IP. A write goes out over MQTT when the device is remote, or as a
 * United control_write packet to its IP when it is local. setRemote and setOnline move a device
 * between those two paths by subscribing or unsubscribing MQTT, clearing pending requests and
 * refreshing the UI. Most accessors are synchronized on the device object.
 */
package velvefen.sicc.device;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.mqtt.MqttCommunication;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedDataInterface;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.communication.united.manager.UnitedRequestManager;
import velvefen.sicc.communication.united.resource.UnitedResource;
import velvefen.sicc.device.UnimplementedDevice.UnimplementedDevice;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.boiler.BoilerTool;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.device.configuration.BasicInfo;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.device.configuration.FirmwareInfo;
import velvefen.sicc.device.pin.DevicePin;
import velvefen.sicc.device.problem.ProblemList;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIElement;

import java.net.InetAddress;
import java.util.ArrayList;

/** Device class, abstraction of all devices */
public abstract class Device {
    /**
     * Stays null until initialize runs.
     */
    public static DeviceList devices;
    static final int problemReadCnt = 4;

    protected ProblemList problems = ProblemList.getProblemList();
    /**
     * Cycled by getProblemRead modulo problemReadCnt.
     */
    int problemRead = 0;

    protected Configuration configuration = null;

    //UDI data for device
    protected ArrayList<UnitedDataInterface> data = null;

    //Plan of device, if present
    protected Plan plan = null;

    //Pin data of the device
    protected DevicePin pin = null, realPin = null;

    //Device online status
    protected boolean online = false;
    protected boolean isChanged = false, isWriting = false, isUsable = true;

    //Device remote status
    protected boolean isRemote = false;

    //Remote data
    protected long mqttTimestamp;

    //IP of device
    protected InetAddress ip = null;

    //Is this marked for deletion?
    boolean toDelete = false;

    /**
     * Replaces the static list with a new empty DeviceList, dropping any devices it held before.
     */
    public static void initialize() {
        devices = new DeviceList();
    }

    /**
     * Create a device object from what was supplied
     */
    public static Device create(InetAddress aIP, BasicInfo aInfo) {
        // Only boiler makes a Boiler, and lunos and rdw11 make an UnimplementedDevice; every other
        // type returns null, including codes that DevTypes.check accepts, such as power_switch.
        Device dev = null;
        switch(aInfo.type) {
            case DevTypes.boiler:
                dev = new Boiler();
                break;
            case DevTypes.lunos:
            case DevTypes.rdw11:
                dev = new UnimplementedDevice();
                break;
        }

        //We didn't find anything to create
        if(dev == null)
            return null;

        // The configuration is attached before setInfo, because setInfo is called on the object
        // that getConfiguration returns.
        Configuration config = new Configuration();
        dev.setConfiguration(config);
        dev.setIp(aIP);
        dev.getConfiguration().setInfo(aInfo);

        return dev;
    }

    public Device() {
        data = new ArrayList<UnitedDataInterface>();
    }

    /**
     * Return true if problems should be read and text
     * @return true only from time to time
     */
    public boolean getProblemRead() {
        // With problemReadCnt 4 and a start at 0, successive calls give 1, 2, 3, 0, so only every
        // fourth call returns true.
        problemRead = (problemRead + 1) % problemReadCnt;
        return (problemRead == 0);
    }

    public boolean getToDelete() {
        return toDelete;
    }

    public void setToDelete(boolean aToDelete) {
        toDelete = aToDelete;
    }

    /**
     * When remote, the whole device is published over MQTT and the writing flag is cleared. When
     * local, getData() is encoded with Coder.encodeUDI and sent as a control_write with value 2000
     * to ip on UnitedParams.port; that path leaves isWriting as it is.
     */
    public synchronized void sendWrite() {
        if (isRemote()) {
            MqttCommunication.getInstance().publish(this);
            setWriting(false);

            //Sometimes one does not send
            //Test boiler mode, then send it twice to be sure
            if(this instanceof Boiler) {
                Boiler boi = (Boiler) this;
                // In smart mode the publish is repeated after 20 ms.
                if(boi.getBoiler().getMode() == BoilerTool.mode_smart) {
                    try {
                        Thread.sleep(20);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MqttCommunication.getInstance().publish(this);
                    setWriting(false);
                }
            }
        } else {
            // Failures in encoding or sending are caught and printed only, so the caller gets no
            // error.
            try {
                //Build packet
                byte [] data = Coder.encodeUDI(getData());

                //Send packet
                UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.control_write, 2000, data, ip, UnitedParams.port);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs sendWrite on a new thread so the caller does not wait on the network or the 20 ms
     * sleep. This method holds the lock only long enough to start the thread.
     */
    public synchronized void write() {
        new Thread() {
            public void run() {
                sendWrite();
            }
        }.start();
    }

    /**
     * Gives the simple info text, or the uninitialized text, followed by two spaces, a colon and
     * either the host address or the no-IP message.
     */
    public synchronized String toString() {
        String str = "";

        if(configuration != null && configuration.getInfo() != null)
            str += configuration.getInfo().toStringSimple();
        else
            str += MainActivity.instance.getResources().getString(R.string.device_unitialized);

        if(ip == null)
            str += "  :" + MainActivity.instance.getResources().getString(R.string.error_noip);
        else
            str += "  :" + ip.getHostAddress();

        return str;
    }

    public synchronized String getName() {
        String str = "";
        // Falls back to the uninitialized text when the configuration or its info is missing.
        if(configuration != null && configuration.getInfo() != null)
            str += configuration.getInfo().getTitle();
        else
            str += MainActivity.instance.getResources().getString(R.string.device_unitialized);
        return str;
    }

    public abstract UIElement getElement();

    public abstract Displayable getDisplayable();

    public abstract ArrayList<String> getInfoList();

    public abstract void setMqttData(String aString);

    public abstract byte [] getMqttData() throws Exception;

    public abstract boolean isLatestVersion();

    public abstract boolean hasProblem();

    public synchronized Plan getPlan() {
        return plan;
    }

    /**
     * A plan whose ID equals the empty plan's ID is swapped for the shared Plan.empty_plan
     * instance, so every device uses the same empty-plan object. The chosen plan is then passed to
     * Plan.plans.add.
     */
    public synchronized void setPlan(Plan aPlan) {
        //Do not add null
        if(aPlan == null)
            return;

        //Handle special case for empty
        if(aPlan.getID() == Plan.empty_plan.getID()) {
            if(aPlan != Plan.empty_plan)
                aPlan = Plan.empty_plan;
        }

        //Set plan
        plan = aPlan;
        if(plan != null) {
            Plan.plans.add(plan);
        }
    }

    public synchronized Configuration getConfiguration() {
        return configuration;
    }

    public synchronized void setConfiguration(Configuration aConfig) {
        configuration = aConfig;
    }


    public synchronized ProblemList getProblems() {
        return problems;
    }

    public synchronized ArrayList<UnitedDataInterface> getData() {
        return data;
    }

    public synchronized void setData(ArrayList<UnitedDataInterface> aData) {
        data = aData;
    }

    /**
     * The timestamp is always stored. For a remote device, online state then follows
     * MqttCommunication.timestampOK, and a local device returns before that check.
     */
    public void setMqttTimestamp(long aTimestamp) {
        Log.d("mqtt_device", "Received timestamp");

        //Set timestamp
        mqttTimestamp = aTimestamp;

        //Update online status, if device is not local
        if(isLocal()) {
            Log.d("mqtt_device", "Local device, exit");
            return;
        }

        boolean is_ok = MqttCommunication.getInstance().timestampOK(mqttTimestamp);
        if(is_ok) {
            Log.d("mqtt_device", "Timestamp ok, set online");
            setOnline(true);
        }
        else {
            Log.d("mqtt_device", "Timestamp not ok, set offline?");
            setOnline(false);
        }
    }

    /**
     * Counts firmware as initialized unless the configuration or firmware is missing or the first
     * three version bytes are all zero, so versions needs at least three entries.
     */
    public boolean hasInitedFirmware() {
        if(getConfiguration() == null)
            return false;

        if(getConfiguration().getFirmware() == null)
            return false;

        byte[] versions = getConfiguration().getFirmware().getVersions();
        if(versions[0] == 0 && versions[1] == 0 && versions[2] == 0)
            return false;

        return true;
    }

    public synchronized InetAddress getIp() {
        return ip;
    }

    public synchronized void setIp(InetAddress aIp) {
        ip = aIp;
    }

    public synchronized boolean isOnline() {
        return online;
    }

    /**
     * Returning early on an unchanged state skips the request clearing and the UI update.
     */
    public synchronized void setOnline(boolean aOnline) {
        //Nothing to do if status is unchanged
        if(online == aOnline)
            return;

        //Set status
        online = aOnline;

        //Clear pending requests when going offline or online remotely
        if((!online || isRemote && online) && getIp() != null) {
            // Pending United requests for this device are cleared when it goes offline, or comes
            // online while remote, but only if an IP is known.
            UnitedRequestManager.instance.clear(this);
        }

        MainActivity.instance.update();
    }

    /**
     * Checks run in order: an unchanged state returns, then a device whose firmware cannot do
     * remote is left as it is. Otherwise the state changes and the UI is updated.
     */
    public void setRemote(boolean aBool) {
        //Check if status has not changed
        if(isRemote == aBool) {
            Log.d("device_set_remote" + getName(), "Same, " + isRemote + "," + aBool);
            return;
        }
        else if(!FirmwareInfo.canRemote(this)) {
            Log.d("device_set_remote" + getName(), "Can't remote!");
            return;
        }
        //Remove IP address, to check if device has come back
        else if(aBool) {
            if(!isRemote) {
                Log.d("device_set_remote" + getName(), "IP To null");
                // The IP is dropped only on the switch from local to remote.
                setIp(null);
            }
        }

        //Set status
        isRemote = aBool;

        if(isRemote) {
            // getConfiguration().getInfo() must be non-null here and in the local branch.
            Log.d("device_set_remote" + getName() + getConfiguration().getInfo().chipIDToString(), "Subscribe");
            MqttCommunication.getInstance().subscribe(this);
        }
        else {
            Log.d("device_set_remote" + getName() + getConfiguration().getInfo().chipIDToString(), "UnSubscribe");
            // Going local stops the MQTT subscription and asks the device for its scheduler
            // through a United scheduler_read sent to getIp().
            MqttCommunication.getInstance().unsubscribe(this);
            UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.scheduler_read, 0, null, getIp(), UnitedParams.port);
        }

        MainActivity.instance.update();
    }

    public boolean isRemote() {
        return isRemote;
    }

    public boolean isLocal() {
        return !isRemote;
    }

    public abstract boolean isOpenable();

    public synchronized long getMqttTimestamp() {
        return mqttTimestamp;
    }

    public synchronized boolean isChanged() {
        return isChanged;
    }

    public synchronized void setChanged(boolean aIsChanged) {
        isChanged = aIsChanged;
    }

    public synchronized boolean isWriting() {
        return isWriting;
    }

    public synchronized void setWriting(boolean aIsWriting) {
        isWriting = aIsWriting;
    }

    public synchronized void setUsable(boolean aUsable) {
        isUsable = aUsable;
    }

    public synchronized boolean isUsable() {
        return isUsable;
    }

    //UNITED RESOURCE FOR UPDATING CODE
    /** Resource for update code */
    protected UnitedResource unitedResource = null;
    boolean resourceUpdateDone = false;

    /** Build resource only for selected device */
    public void checkResource() {
        // A resource is built only for the device currently displayed, only if updates are
        // supported, not yet done and no resource already exists.
        if(Displayable.getDevice() != this)
            return;
        else if(!isResourceUpdateSupported())
            return;
        else if(resourceUpdateDone)
            return;
        else if(unitedResource != null)
            return;

        unitedResource = new UnitedResource(this);
        // When no update is available the resource is discarded, so a later call tries again.
        if(unitedResource.getResourceUpdate() == null)
            unitedResource = null;
    }

    /** Disable resource building after setting update code to latest */
    public void resourceUpdateDone() {
        // After this, checkResource never builds a resource again for this device object.
        resourceUpdateDone = true;
    }

    /** Get the united resource of this particular device */
    public UnitedResource getUnitedResource() {
        return unitedResource;
    }

    public void cleanResource() {
        // Lets checkResource build a new resource, unless resourceUpdateDone is set.
        unitedResource = null;
    }

    public abstract boolean isResourceUpdateSupported();

    //UNITED PIN DATA
    public DevicePin getPin() {
        return pin;
    }

    public void setPin(DevicePin pin) {
        this.pin = pin;
    }

    public DevicePin getRealPin() {
        return realPin;
    }

    public void setRealPin(DevicePin realPin) {
        this.realPin = realPin;
    }

    protected abstract void createDeviceInit();
}
