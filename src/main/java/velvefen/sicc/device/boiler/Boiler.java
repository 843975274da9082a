/*
 * Models a boiler device. Its single DataBoiler holds power, mode, setpoint, relay and high
 * temperature, is registered in the inherited data list, is filled from MQTT strings and is shown
 * in the UI. BoilerElement draws the list row and sends taps either to delete-mode selection or,
 * through isOpenable and its pin dialog, to BoilerDisplay. BoilerDisplay's menu sends control and
 * config commands through UnitedManager to the device's ip. Firmware comparisons decide whether
 * the pin check applies, whether the bundled firmware is newer and whether resource updates are
 * offered. Several methods synchronize on the Boiler instance around the shared configuration and
 * boiler fields.
 */
package velvefen.sicc.device.boiler;

import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import velvefen.sicc.R;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.communication.united.resource.UnitedResource;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.device.configuration.BasicInfo;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.device.configuration.FirmwareInfo;
import velvefen.sicc.device.pin.DevicePin;
import velvefen.sicc.tool.ResourceManager;
import velvefen.sicc.tool.Saver;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;
import velvefen.sicc.ui.base.UIElement;
import velvefen.sicc.ui.dialog.DialogError;
import velvefen.sicc.ui.dialog.DialogList;
import velvefen.sicc.ui.dialog.DialogWarning;
import velvefen.sicc.ui.element.edit.UIEditText;

import java.util.ArrayList;

public class Boiler extends Device {
    private static final String TAG = "boiler_base";
    /**
     * The single data record for this device; init also adds it to the inherited data list, so
     * both refer to the same object.
     */
    protected DataBoiler boiler;

    /**
     * Firmware version triple 1.7.0 that isResourceUpdateSupported compares the installed firmware
     * against.
     */
    static byte[] flashRWsupport = new byte[] {1, 7, 0};



    public Boiler(int setpoint, int temperature_high, BoilerTool.BoilerMode mode, boolean power, boolean relay) {
        super();
        init(setpoint, temperature_high, mode, power, relay);
    }

    public Boiler() {
        super();
        // Defaults: setpoint 10, high temperature 10, manual mode, power and relay off.
        init(10, 10, BoilerTool.BoilerMode.Manual, false, false);
    }


    /**
     * Shared by both constructors; calling it again would add a second DataBoiler to the data list
     * while the boiler field points only at the newest one.
     */
    void init(int setpoint, int temperature_high, BoilerTool.BoilerMode mode, boolean power, boolean relay)
    {
        boiler = new DataBoiler(this, setpoint, temperature_high, mode, power, relay);
        this.data.add(boiler);
    }


    @Override
    protected synchronized  void createDeviceInit() {
    }


    /**
     * List row for the device; it reads the enclosing Boiler's boiler field directly for the mode,
     * setpoint and temperature text, while name and delete state come from parent.
     */
    public class BoilerElement extends UIElement
    {
        Boiler parent;
        public BoilerElement(Boiler parent)
        {
            this.parent=parent;
        }

        @Override
        public View getView(View childView, LayoutInflater inflater) {

            Log.d(TAG, "Get view");
            // The incoming childView is replaced by a fresh inflation, so each call builds a new
            // row view.
            childView = inflater.inflate(R.layout.element_boiler, null);
            TextView textName = childView.findViewById(R.id.element_boiler_text);
            textName.setText(parent.getName());



            TextView textType = childView.findViewById(R.id.element_boiler_mode);
            textType.setText(boiler.getModeInfo());

            TextView textSetpoint = childView.findViewById(R.id.element_boiler_setpoint);
            textSetpoint.setText(boiler.getSetpointInfo());

            TextView textTemperature = childView.findViewById(R.id.element_boiler_temperature);
            textTemperature.setText(boiler.getTemperatureInfo());

            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In delete mode a tap only toggles this device's mark and refreshes the
                    // shared delete state; it never opens the device.
                    if(devices.getDeleteMode())
                    {
                        parent.setToDelete(!parent.getToDelete());
                        devices.updateDeleteMode();
                        v.setSelected(parent.getToDelete());
                        return;
                    }
                    Log.d(TAG, "OnClick is selected:"+v.isSelected());

                    // isOpenable may show a pin dialog and return false, in which case opening
                    // continues from that dialog's OK handler.
                    if(!parent.isOpenable())
                        return;
                    // For a local device with a known ip, a config read request is sent before the
                    // display is shown.
                    if(parent.isLocal() && parent.getIp()!= null)
                    {
                        Log.d("config_X", "Sending getCfg on open");
                        UnitedManager.instance.send(UnitedCommands.Type.config, UnitedCommands.Code.cfg_read, 0, null, parent.getIp(), UnitedParams.port);
                    }
                    parent.getDisplayable().show();
                }
            };

            View.OnLongClickListener olcl = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press only starts delete mode with this device marked; once delete
                    // mode is on it consumes the event and does nothing, leaving toggling to the
                    // click listener.
                    if(!devices.getDeleteMode())
                    {
                        parent.setToDelete(true);
                        v.setSelected(true);
                        devices.updateDeleteMode();
                    }
                    return true;
                }
            };

            // Restores the selected look for a device already marked for deletion, since the row
            // is rebuilt on every call.
            if(parent.getToDelete()) {
                Log.d(TAG, "From getview set to delete");
                childView.setSelected(true);
                Log.d(TAG, "IS selected: "+childView.isSelected());
            }

            childView.setOnClickListener(ocl);
            // Both listeners go on the row and on the temperature text, so taps on the text act
            // like taps on the row.
            textTemperature.setOnClickListener(ocl);

            childView.setOnLongClickListener(olcl);
            textTemperature.setOnLongClickListener(olcl);
            return childView;

        }

        @Override
        public void setEnabled(boolean e) {

        }
    }

    public synchronized DataBoiler getBoiler()  {
        return boiler;
    }

    public synchronized String getName()
    {

        return this.configuration.getInfo().name;
    }

    /**
     * Each call creates a new BoilerDisplay, so no display state carries over between openings.
     */
    public Displayable getDisplayable()
    {

        return new BoilerDisplay(this);
    }

    public UIElement getElement()
    {

        return new BoilerElement(this);
    }

    // Sends the reset command, then the follow-up command one second later on a background thread
    public synchronized void recordingReset()
    {
        try {

            Log.d("boiler_record", "Reset record");
            UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.smart_reset, 0, null, ip, UnitedParams.port);
            // If the sleep is interrupted, the stack trace is printed and smart_time is not sent;
            // the outer catch only covers failures from the first send or from starting the
            // thread.
            Thread resetThread = new Thread()
            {
                @Override
                public void run() {
                    try {
                        sleep(1000);
                        // The ip is read again through getIp() after the delay, so the value
                        // current at that moment is used.
                        UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.smart_time, 0, null, Boiler.this.getIp(), UnitedParams.port);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            resetThread.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public boolean hasProblem() {
        // Only mode codes 33 (limited) and 34 (critical) count as a problem; every other code,
        // Antileg's 35 included, does not.
        return (boiler.getMode() == BoilerTool.mode_limited || boiler.getMode() == BoilerTool.mode_critical);
    }

    @Override
    public synchronized ArrayList<String> getInfoList() {
        // Builds labelled lines for the info dialog: name, type, ip or the literal "No ip", chip
        // id in hex, and firmware.
        ArrayList<String> list = new ArrayList<String>();
        list.add(MainActivity.instance.getResources().getString(R.string.binfo_device_name) + ": " + getName());
        list.add(MainActivity.instance.getResources().getString(R.string.binfo_type) + ": " +MainActivity.instance.getResources().getString(R.string.title_boiler));
        if(ip!=null)
            list.add(MainActivity.instance.getResources().getString(R.string.network_ip_address) + ": " + ip.toString());
        else
            list.add("No ip");
        list.add(MainActivity.instance.getResources().getString(R.string.bifno_chipid) + ": " + BasicInfo.bytesToHex(configuration.getInfo().id));
        list.add(MainActivity.instance.getResources().getString(R.string.firmware) + ": " + configuration.getFirmware().toStringMenu());

        return list;
    }

    @Override
    public boolean isLatestVersion() {
        FirmwareInfo fVersion = configuration.getFirmware();
        // Looks up the firmware bundled for this device; without it the device is treated as up to
        // date.
        int [] fwResources = ResourceManager.getFirmwareResources(this);
        if(fwResources == null) {
            Log.d("TODO_FIX", "Failed to find resources for " + this.toString());
            return true;
        }
        Log.d("TODO_FIX", "Got fw data");
        FirmwareInfo fwr = new FirmwareInfo();
        fwr.initFromDescriptor(fwResources[0]);
        // Compares the bundled descriptor with the installed firmware: only a result of 1 reports
        // an outdated device, while -1, 0 and any other value return true.
        int compResult = fwr.compareTo(fVersion);
        Log.d("firmwareinfo", "My firmware: "+fVersion.toString());
        Log.d("firmwareinfo", "Descr firmware: "+fwr.toString());
        Log.d("firmwareinfo", "Compared versions: "+compResult );
        switch (compResult)
        {
            case -1: return true;
            case 0: return true;
            case 1: return false;
        }
        Log.d("critical", "Versions critical error");
        return true;

    }

    @Override
    public boolean isOpenable()
    {
        // A comparison result below 1 against DevicePin.lastVersion skips the pin check entirely
        // and the device opens.
        if(this.getConfiguration().getFirmware().compareVersions(DevicePin.lastVersion[0],DevicePin.lastVersion[1],DevicePin.lastVersion[2]) < 1) {
            return true;
        }
        else
        {
            Log.d("SVINJA", "RP:" + realPin + " pin:" + this.pin);

            // With no known real pin, or a stored pin equal to it, the device opens; only a
            // mismatch leads to the dialog.
            if(realPin == null)
                return true;
            if(!realPin.equals(this.pin))
            {

                // The dialog is prefilled with the stored pin; isOpenable returns false at once,
                // and the display is shown later only from the OK handler.
                UIEditText.DialogEditText dialog = new UIEditText.DialogEditText();
                dialog.setTitle("Setup correct pin");
                dialog.setText(this.getPin().toHumanString());
                dialog.setOkListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // A result of 0 means the entered string is valid: it is stored and all
                        // device pins are saved before the comparison with the real pin, so a
                        // valid but wrong pin is still kept.
                        int result = getPin().checkPinString(dialog.getText());
                        if (result == 0) {
                            getPin().setString(dialog.getText());
                            Saver.savePins(devices);
                            Log.d("pin_boiler", "Open boiler");
                            if (getPin().equals(getRealPin())) {
                                Log.d("pin_boiler", "Set pin is ok");
                                getDisplayable().show();

                            } else {
                                DialogError de = new DialogError();
                                de.setTitle("Bad Pin");
                                de.setText("Pin is incorrect");
                                de.show();
                            }
                        } else {
                            String title = MainActivity.instance.getResources().getString(R.string.dialog_error);
                            String text = "";
                            // Codes 1 to 4 mean empty, too long, too short and not alphanumeric;
                            // any other nonzero code shows an error with empty text.
                            switch (result) {
                                case 1:
                                    text = "Pin can't be empty";
                                    break;
                                case 2:
                                    text = "Max pin length is 16";
                                    break;
                                case 3:
                                    text = "Min pin length is 6";
                                    break;
                                case 4:
                                    text = "Pin must be alphanumeric";
                                    break;
                            }
                            DialogError de = new DialogError();
                            de.setTitle(title);
                            de.setText(text);
                            de.show();
                        }

                    }



                });

                dialog.setCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {

                    }


                });

                dialog.show();
                return false;
            }
        }
        return true;
    }





    public class BoilerDisplay extends Displayable
    {


        Boiler parent;

        /**
         * Set by getFragment; update dereferences it, so update relies on getFragment having run
         * first.
         */
        UIBoiler fragment = null;

        public Boiler getParent(){return parent;}

        public BoilerDisplay(Boiler parent)
        {

            super(Types.Boiler);
            this.parent = parent;
        }





        @Override
        public void update() {
            fragment.update();
        }

        @Override
        public Fragment getFragment() {
            // Each call creates a new UIBoiler for this device and replaces the stored reference,
            // so update reaches only the latest fragment.
            fragment = (UIBoiler)UIBoiler.newInstance(parent);
            return fragment;

        }

        @Override
        public int getIconOff() {
            return R.drawable.icon_boiler;
        }

        @Override
        public int getIconOn() {
            return R.drawable.icon_boiler;
        }

        @Override
        public String getTitle() {
            return MainActivity.instance.getResources().getString(R.string.title_boiler);
        }

        @Override
        public View.OnClickListener getLeftListener() {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back stops the device's resource, when there is one, before closing the
                    // display.
                    UnitedResource res = Boiler.this.getUnitedResource();
                    if(res!=null) {
                        res.stop();
                    }
                    close();
                }
            };
        }

        @Override
        public View.OnClickListener getRightListener() {
            return null;
        }

        @Override
        public int getIconLeft() {
            return R.drawable.icon_move_back;
        }

        @Override
        public int getIconRight() {
            return R.drawable.icon_settings;
        }



        @Override
        public PopupMenu.OnMenuItemClickListener getMenuListener() {
            return new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.menu_settings:

                            // Settings open only for a local device; a remote online device gets
                            // an error dialog, any other case gets nothing, and the click is
                            // consumed either way.
                            if(getParent().isLocal()){
                                getParent().configuration.getDisplayable(getParent()).show();
                            }
                            else if (getParent().isRemote() && getParent().isOnline())
                                DialogError.display(MainActivity.instance.getResources().getString(R.string.dialog_warning), MainActivity.instance.getResources().getString(R.string.error_remote));
                            return true;
                        case R.id.menu_presets:
                            if(getParent().isLocal() || getParent().isRemote()) {
                                // The plan screen is shown first, then the scheduler read request
                                // is sent to the device.
                                Plan.plans.getDisplayable(getParent()).show();
                                UnitedManager.instance.send(UnitedCommands.Type.control, UnitedCommands.Code.scheduler_read, 0, null, Boiler.this.getIp(),  UnitedParams.port);
                            }
                            return true;
                        case R.id.menu_clearsmart:
                            // Clearing smart data asks for confirmation, and only OK calls
                            // recordingReset.
                            if(getParent().isLocal()) {
                                DialogWarning dw = new DialogWarning();
                                dw.setTitle(MainActivity.instance.getResources().getString(R.string.dialog_warning));
                                dw.setOkListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("dialog_warning", "OK");
                                        parent.recordingReset();
                                    }
                                });
                                dw.setCancelListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("dialog_warning", "Cancel");
                                    }
                                });
                                dw.setText(MainActivity.instance.getResources().getString(R.string.smart_reset_confirm));
                                dw.show();
                            }
                            else if(getParent().isRemote() && getParent().isOnline())
                                DialogError.display(MainActivity.instance.getResources().getString(R.string.dialog_warning), MainActivity.instance.getResources().getString(R.string.error_remote));
                            return true;
                        case R.id.menu_info:
                            DialogList dialog = new DialogList();
                            dialog.setList(Boiler.this.getInfoList());
                            dialog.setTitle(MainActivity.instance.getResources().getString(R.string.device_info));
                            dialog.setHasCloseButton(true);
                            // Tapping any line closes the list and refreshes the boiler screen.
                            dialog.setListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    dialog.dismiss();
                                    update();
                                }
                            });
                            dialog.show();
                            return true;
                    }
                    // Unhandled menu ids return false, so the click is reported as not consumed.
                    return false;
                }
            };
        }

        @Override
        public int getMenuId() {
            // Menus are chosen in this order: offline first, then remote, then smart mode (code
            // 2), else the default boiler menu.
            if(!getParent().isOnline())
                return R.menu.menu_boiler_noconnect;
            else {
                if (getParent().isRemote())
                    return R.menu.menu_boiler_remote;
                else if (getParent().getBoiler().getMode() == BoilerTool.getModeCode(BoilerTool.BoilerMode.Smart))
                    return R.menu.menu_boiler_smart;
                return R.menu.menu_boiler;
            }

        }

        @Override
        public boolean onClose() {
            return true;
        }


    }

    /**
     * The smart version refresh is skipped when the new configuration has no firmware info.
     */
    public synchronized void setConfiguration(Configuration configuration)
    {
        this.configuration = configuration;
        if(configuration.getFirmware() !=  null)
            boiler.updateSmartVersion();

    }

    public void setMqttData(String data)
    {
        Log.d("comm_mqtt_boiler", "Got data "+data+" for " + getName());

        // The device is marked online before parsing, so it stays online even if a malformed
        // message throws below.
        setOnline(true);

        // Expects at least five colon-separated integers: power, mode, setpoint, relay, high
        // temperature. Example: "1:2:55:0:70" gives power on, mode 2 (Smart), setpoint 55, relay
        // off and high temperature 70. Fewer fields throw ArrayIndexOutOfBoundsException and
        // non-numbers throw NumberFormatException, leaving the fields after the failing one
        // unchanged.
        String [] sp = data.split(":");
        Log.d("comm_mqtt_boiler", "Parse data!");
        Log.d("comm_mqtt_boiler", "Value is "+Integer.parseInt(sp[0]));
        if(Integer.parseInt(sp[0]) == 1) {
            Log.d("comm_mqtt_boiler", "Setting true");
            boiler.setPower(true);
        }else {
            Log.d("comm_mqtt_boiler", "Setting false");
            boiler.setPower(false);
        }
        Log.d("comm_mqtt_boiler", "Splt[0]="+sp[0]);
        boiler.setMode(Integer.parseInt(sp[1]));
        boiler.setSetpoint(Integer.parseInt(sp[2]));
        boiler.setRelay(Integer.parseInt(sp[3])==1);
        boiler.setTemperature_high(Integer.parseInt(sp[4]));
        Log.d("comm_mqtt_boiler", "Parsed data:" +boiler.toString());
        // The main UI is refreshed only after all fields are set.
        MainActivity.instance.update();


    }

    public byte[] getMqttData() throws Exception
    {
        // Joins the values without separators: power flag, mode, setpoint and a trailing 0.
        // Example: power on, mode 2 and setpoint 55 give "12550", returned as UTF-8 bytes.
        String data ="";
        data += (boiler.isPower())?"1":"0";
        data += boiler.getMode();
        data += boiler.getSetpoint();
        data += "0";
        return data.getBytes("UTF-8");
    }

    @Override
    public boolean isResourceUpdateSupported() {
        // True when compareVersions against 1.7.0 returns 0 or more.
        return configuration.getFirmware().compareVersions(flashRWsupport[0], flashRWsupport[1], flashRWsupport[2]) >= 0;
    }
}
