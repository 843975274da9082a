/*
 * Handles one received UDP protocol message on its own thread. The constructor keeps a clone of
 * the message and the sender's address, clears the caller's message and starts the thread, and
 * parse() dispatches on message type and code to a handler. Handlers find the device by sender IP
 * (discovery uses chip ID) and decode payload bytes that start at index 3. They update the shared
 * device list, saved state, the OTA updater or smart state, may send follow-up requests through
 * UnitedManager, and refresh MainActivity when a matching screen is shown. After each dispatch
 * that returns normally, the matching pending request is removed from UnitedRequestManager.
 */
package velvefen.sicc.communication.united.receive;

import android.util.Log;

import velvefen.sicc.communication.mqtt.MqttCommunication;
import velvefen.sicc.communication.united.UnitedCommands;
import velvefen.sicc.communication.united.UnitedErrors;
import velvefen.sicc.communication.united.UnitedMessage;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.communication.united.fota.Updater;
import velvefen.sicc.communication.united.manager.UnitedManager;
import velvefen.sicc.communication.united.manager.UnitedRequestManager;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.device.boiler.smart.Smart;
import velvefen.sicc.device.configuration.BasicInfo;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.device.pin.DevicePin;
import velvefen.sicc.tool.Coder;
import velvefen.sicc.tool.Saver;
import velvefen.sicc.tool.ToolDate;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

/**
 * Each instance parses exactly one message, so several parsers can run at once against the shared
 * Device.devices list and the UI, and they may finish in a different order than their messages
 * arrived.
 */
public class UnitedParser extends Thread {
    final static String TAG = "UnitedParser",
        TAG_PIN = "UnitedParse_Pin";

    /**
     * Owned by this parser; handlers read the header fields type, code and subcommand and the
     * payload bytes in data, with data_length holding the received packet length.
     */
    public UnitedMessage message;
    /**
     * Sender address used for every device lookup by IP and for removing the pending request; it
     * stays null if the address copy below throws.
     */
    public InetAddress source;

    public UnitedParser(UnitedMessage msg, InetAddress sourcein) {
        // The clone is taken before msg.clear() below, because the receiver reuses msg and its
        // buffer for the next packet.
        message = msg.clone();

        try {
            // Builds a fresh InetAddress from the raw address bytes, so the parser keeps no
            // reference to the packet's address object.
            source = InetAddress.getByAddress(sourcein.getAddress());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        msg.clear();
        // Starting the thread here means callers only construct the parser; run() then calls
        // parse() once.
        start();
    }

    public void run() {
        parse();
    }

    protected void parse() {
        // Codes are grouped by type, so the same code value is routed per type; a type and code
        // pair not listed here falls through with no handler but still reaches the removal at the
        // end.
        switch(message.type) {
            case UnitedCommands.Type.basic:
                switch (message.code) {
                    case UnitedCommands.Code.discovery:
                        discovery();
                        break;
                    case UnitedCommands.Code.restart:
                        restart();
                        break;
                    case UnitedCommands.Code.timesync:
                        timesync();
                        break;
                    case UnitedCommands.Code.flash_read:
                        flash_read();
                        break;
                    case UnitedCommands.Code.flash_write:
                        flash_write();
                        break;
                    case UnitedCommands.Code.get_time:
                        get_time();
                        break;
                    case UnitedCommands.Code.error:
                        parse_error();
                        break;
                }

                break;
            case UnitedCommands.Type.global:
                switch (message.code) {
                    case UnitedCommands.Code.error:
                        parse_error();
                        break;
                }
                break;
            case UnitedCommands.Type.config: // configuration and pin
                switch (message.code) {
                    case UnitedCommands.Code.cfg_read:
                        cfg_read();
                        break;
                    case UnitedCommands.Code.cfg_write:
                        cfg_write();
                        break;
                    case UnitedCommands.Code.error:
                        parse_error();
                        break;
                    case UnitedCommands.Code.pin_read:
                        pin_read();
                        break;
                    case UnitedCommands.Code.pin_write:
                        pin_write();
                        break;
                }
                break;
            case UnitedCommands.Type.ota:
                switch (message.code) {
                    case UnitedCommands.Code.ota_start:
                        ota_start();
                        break;
                    case UnitedCommands.Code.ota_segment:
                        ota_segment();
                        break;
                    // Under the ota type an error goes to ota_error rather than parse_error, so
                    // the running updater is told about it.
                    case UnitedCommands.Code.error:
                        ota_error();
                        break;
                    case UnitedCommands.Code.ota_end:
                        ota_end();
                        break;
                    case UnitedCommands.Code.ota_reboot:
                        ota_reboot();
                        break;
                    case UnitedCommands.Code.ota_state:
                        ota_state();
                        break;
                    case UnitedCommands.Code.ota_stop:
                        ota_stop();
                        break;
                }
                break;
            case UnitedCommands.Type.mqtt: // server
                switch (message.code) {
                    case UnitedCommands.Code.mqtt_get_login:
                        mqtt_login();
                        break;
                }
                break;
            case UnitedCommands.Type.control: // control, scheduler and smart
                switch (message.code) {
                    case UnitedCommands.Code.error:
                        parse_error();
                        break;
                    case UnitedCommands.Code.control_read:
                        control_read();
                        break;
                    case UnitedCommands.Code.control_write:
                        control_write();
                        break;
                    case UnitedCommands.Code.scheduler_read:
                        scheduler_read();
                        break;
                    case UnitedCommands.Code.scheduler_write:
                        scheduler_write();
                        break;
                    case UnitedCommands.Code.smart_start:
                        smart_start();
                        break;
                    case UnitedCommands.Code.smart_stop:
                        smart_stop();
                        break;
                    case UnitedCommands.Code.smart_state:
                        smart_state();
                        break;
                    case UnitedCommands.Code.smart_get_record:
                        smart_get_record();
                        break;
                    case UnitedCommands.Code.smart_set_record:
                        smart_set_record();
                        break;
                    case UnitedCommands.Code.smart_reset:
                        smart_reset();
                        break;
                    case UnitedCommands.Code.smart_time:
                        smart_time();
                        break;
                }
                break;
            default:
                // An unknown type is only logged; the pending-request removal below still runs.
                Log.d("parser_error", "Unknown message t:" + message.type + " c" + message.code);
                break;
        }

        // Runs after any handler that returns normally, including for unknown types, and clears
        // the outstanding request with this message's type, code and sender. For an error reply
        // that code is the error code, which is why parse_error clears a failed timesync request
        // itself.
        UnitedRequestManager.instance.remove(message.type, message.code, source);
    }

    /**
     * DISCOVERY
     */

    protected void discovery() {
        // The payload at offset 3 is a BasicInfo; a decode exception or a failed check() drops the
        // message without touching the device list.
        Log.d("parser_discovery", "Discovery receive");
        BasicInfo info = new BasicInfo();

        try {
            info.decode(message.data, 3);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("parser_discovery", "Discovery parse failed");
            return;
        }

        Log.d("parser_discovery", "Recieved:" + info.toString());

        if(!info.check()) {
            Log.d("parser_discovery", "Unknown device, break");
            return;
        }

        // Known devices are matched by chip ID rather than by IP, so a device that answers from a
        // new address is still recognised.
        Device dev = Device.devices.getByChipID(info.id);
        if(dev != null) {
            Log.d("parser_discovery", "Updating dev " + dev.toString());
            Log.d("parser_discovery", "Device is automatic, change to local");
            // A discovery reply shows the device is reachable on the local network, so it is
            // switched from remote to local.
            dev.setRemote(false);

            // Only a changed name rewrites the stored info and saves the device; an equal name
            // saves nothing.
            if(info.name.compareTo(dev.getConfiguration().getInfo().name) != 0) {
                Log.d("parser_discovery", "New name, save device " + info.name);
                dev.getConfiguration().setInfo(info);
                Log.d("save_device_" + dev.getName(), "From discovery old");
                Saver.saveDevice(dev);
            }


            // A null IP means the device had no local address yet, so the clock is synced once;
            // otherwise only the address is refreshed.
            if(dev.getIp() == null) {
                dev.setIp(source);

                UnitedManager.instance.send(UnitedCommands.Type.basic, UnitedCommands.Code.timesync,
                        0, Coder.encodeTimestamp(), dev.getIp(), UnitedParams.port);
                // Sleeps this parser thread 25 ms before the next send to the same device.
                pause(25);
            }
            else {
                dev.setIp(source);
            }

            // A null firmware name means no configuration has been read yet, so cfg_read is
            // requested; the reply is handled by cfg_read().
            if(dev.getConfiguration().getFirmware().getName() == null) {
                Log.d("config_D", "No configuratin for " + info.name);
                UnitedManager.instance.send(UnitedCommands.Type.config, UnitedCommands.Code.cfg_read,
                        0, null, dev.getIp(), UnitedParams.port);
            }
        }
        else {
                Log.d("parser_discovery_new", "New device " + info.toString());

                // Device.create may return null, in which case nothing is saved, added or sent.
                dev = Device.create(source, info);

                if (dev == null) {
                    return;
                }

                // The default pin is set before saving, so both the saved device and the saved pin
                // list carry it.
                dev.setPin(DevicePin.getDefaultPin());

                Log.d("parser_discovery_new", "Save and add device to list");
                Log.d("save_device_" + dev.getName(), "From discovery New");
                Saver.saveDevice(dev);
                Device.devices.add(dev);
                // Pins are saved for the whole list after the add, so the new device's pin is
                // included.
                Saver.savePins(Device.devices);

                Log.d("parser_discovery_new", "Send cfg read");
                Log.d("config_A", "Send cfg read");
                UnitedManager.instance.send(UnitedCommands.Type.config, UnitedCommands.Code.cfg_read,
                        0, null, dev.getIp(), UnitedParams.port);
                // Sleeps 25 ms between the configuration request and the timesync that follows.
                pause(25);

                Log.d("parser_discovery_new", "Send timesync");
                UnitedManager.instance.send(UnitedCommands.Type.basic, UnitedCommands.Code.timesync,
                        0, Coder.encodeTimestamp(), dev.getIp(), UnitedParams.port);
                pause(25);
        }


        // Both the known and the new device path end here with a PIN request, whose reply is
        // handled by pin_read().
        Log.d(TAG_PIN, "Send pin read after discovery");
        UnitedManager.instance.send(UnitedCommands.Type.config, UnitedCommands.Code.pin_read,
                0, null, dev.getIp(), UnitedParams.port);

        dev.setOnline(true);

        // The UI is refreshed only when the boiler or device list screen was shown last.
        if(Displayable.getLastType() == Displayable.Types.Boiler ||
                Displayable.getLastType() == Displayable.Types.DeviceList ) {
            MainActivity.instance.update();
        }
    }

    /**
     * Acknowledgement only: an unknown sender is ignored and nothing is changed for a known one.
     */
    protected void restart() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        Log.d("united_parser", "Restart ACK");
    }


    /**
     * Acknowledgement of a timesync request; the lookup result is not used, and parse() removes
     * the pending request afterwards.
     */
    protected void timesync() {
        Device dev = Device.devices.getByIp(source);
        Log.d("united_timesync", "Received time sync");
    }

    protected void get_time() {
        Device dev = Device.devices.getByIp(source);
        Log.d("united_get_time", "Received get time");

        if(dev == null) {
            return;
        }

        // Payload bytes 3 to 6 are day, hour, minute and second; the day byte is shifted down by
        // one, so a received 1 becomes day 0.
        int day = message.data[3] - 1;

        byte hour = message.data[4];
        byte minutes = message.data[5];
        byte seconds = message.data[6];

        Log.d("united_get_time", "Result day:" + day + "hour" + hour + "minute:" + minutes + "second:" + seconds);
        ((Boiler)dev).getBoiler().setTimeAndDate(day, hour, minutes, seconds);
        Log.d("united_get_time_dbg", "Update UI");
        MainActivity.instance.update();
    }

    protected void flash_read() {
        Log.d("united_flashrw", "Read");
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        Log.d("united_flashrw", "Decoding");
        // The payload runs from index 3 up to the final byte: with data_length 20 that is 20 - 4 =
        // 16 bytes, indices 3 to 18.
        byte[] data = Coder.decodeArray(message.data, 3, message.data_length - 4);

        Log.d("united_flashrw", "Callback");
        if(dev.getUnitedResource() == null) {
            Log.d(TAG, "UnitedResource is null");
            return;
        }
        // Hands the bytes to the device's resource update; error_flash passes null here instead
        // when a flash error arrives.
        dev.getUnitedResource().getResourceUpdate().setData(data);
    }

    protected void flash_write() {
        Log.d("united_flashrw", "Write");
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }
        Log.d("united_flashrw", "Decoding");
        byte data[] = Coder.decodeArray(message.data, 3, message.data_length - 4);

        Log.d("united_flashrw", "Callback");
        if(dev.getUnitedResource() == null) {
            Log.d(TAG, "UnitedResource is null");
            return;
        }

        // Write acknowledgements are passed to the same callback as reads, with the bytes decoded
        // the same way.
        dev.getUnitedResource().getResourceUpdate().setData(data);
    }

    /*
     * CFG
     */

    protected void cfg_read() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        try {
            Configuration cfg = dev.getConfiguration();

            // Copies indices 3 up to but not including data_length - 1, dropping the 3 header
            // bytes and the final byte; data_length 20 gives 16 bytes.
            byte[] array = Arrays.copyOfRange(message.data, 3,
                    message.data_length - 1);

            // decode returns true when the received configuration differs from the stored one;
            // only then are the boiler checks, the save and any rewrite done.
            if(cfg.decode(array, 0)) {
                Log.d("config_decode_united_" + dev.getName(), "From cfg read different " + dev.getConfiguration().toString());

                if (dev instanceof Boiler) {
                    Boiler bol = (Boiler) dev;

                    boolean send_new = false;
                    // The smart version is refreshed from the newly decoded configuration.
                    bol.getBoiler().updateSmartVersion();

                    // The device timezone is kept equal to the phone's; a mismatch is overwritten
                    // locally and marks the configuration to be written back.
                    if(bol.getConfiguration().getInfo().timezone != ToolDate.getTimezone()) {
                        Log.d("config_decode_timezone_" + dev.getName(), "Different timezone sending new:" + ToolDate.getTimezone());

                        bol.getConfiguration().getInfo().timezone = ToolDate.getTimezone();
                        send_new = true;
                    }

                    // If the company or model is not accepted, the device is given the app's
                    // company and default model only when its soft-AP SSID is acceptable.
                    // Otherwise the method returns here, skipping the save, setOnline,
                    // Updater.checkDevice and the MQTT login request below.
                    if(!UnitedParams.isAcceptableCompany(bol.getConfiguration()) || !UnitedParams.isAcceptableModel(bol.getConfiguration()))
                    {
                        if(!UnitedParams.isAcceptableSSID(bol.getConfiguration())) {
                            return;
                        }

                        Log.d("config_decode_hwmodel", "Set new company model for " + bol.getName() + " hw is " + bol.getConfiguration().getHardware() + " ssud:" + bol.getConfiguration().getSoftap().getSSID());

                        send_new = true;
                        bol.getConfiguration().getHardware().setCompany(UnitedParams.getCompany());
                        bol.getConfiguration().getHardware().setModel(UnitedParams.getDefaultModel());

                    }

                    // Saved before any write, so the stored copy already holds the corrected
                    // timezone, company and model.
                    Saver.saveDevice(dev);

                    if(send_new) {
                        Log.d("config_decode_send_new", "Sending new configuration");
                        // The whole configuration is re-encoded and written back; the device's
                        // acknowledgement goes to cfg_write().
                        array = bol.getConfiguration().encode();
                        UnitedManager.instance.send(UnitedCommands.Type.config, UnitedCommands.Code.cfg_write,
                                0, array, bol.getIp(), UnitedParams.port);
                    }
                }
            }
            else {
                Log.d("config_decode_united_" + dev.getName(), "From cfg same " + dev.getConfiguration().toString());
            }

        } catch (Exception e) {
            // A decode exception is only printed; the steps below still run.
            e.printStackTrace();
        }

        // These steps run for both changed and unchanged configurations: the device is marked
        // online, checked by Updater, and asked for MQTT login data.
        dev.setOnline(true);

        Updater.checkDevice(dev);

        MqttCommunication.getInstance().getParams().unitedGetLogin(dev);
    }

    protected void cfg_write() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        Log.d("united_parser", "Config write ACK, restarting...");

        // The write acknowledgement only marks the device online.
        dev.setOnline(true);
    }


    protected void control_read() {
        Log.d(TAG, "CtrlRead: Received control read " + source.toString());
        Device dev = Device.devices.getByIp(source);
        boolean update = false;

        if(dev == null) {
            Log.d(TAG, "CtrlRead: Device is null");
            return;
        }

        try {
            // decodeUDI fills dev.getData() from offset 3 and returns true when the values
            // changed; unchanged data never refreshes the UI.
            if(Coder.decodeUDI(dev.getData(), message.data, 3)) {
                Log.d(TAG, "CtrlRead: Decode success, different ");
                Displayable.Types display = Displayable.getLastType();

                if(display == Displayable.Types.Boiler ||
                    display == Displayable.Types.DeviceList ) {
                    update = true;
                    Log.d(TAG, "CtrlRead: Display is boiler/device list, update!");
                    // setOnline is called only when the data changed and a matching screen is
                    // shown.
                    dev.setOnline(true);
                }
                else {
                    Log.d(TAG, "CtrlRead: Display isnt boiler/device list, no update");
                }
            }
            else {
                Log.d(TAG, "CtrlRead: Decode success, same");
            }
            Log.d(TAG, "CtrlRead: Data:" + dev.getData());

        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "CtrlRead: Decode failed");
        }


        if(update) {
            // The screen type is read again right before the refresh, because it may have changed
            // during decoding.
            if(Displayable.getLastType() == Displayable.Types.Boiler ||
                Displayable.getLastType() == Displayable.Types.DeviceList) {
                Log.d(TAG, "Update boiler display");
                MainActivity.instance.update();
            }
        }
    }

    protected void control_write() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        // Clears the device's writing flag once the control write is acknowledged.
        dev.setWriting(false);

    }

    protected void pin_read() {
        Log.d(TAG_PIN, "Pin Read");
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            Log.d(TAG_PIN, "PinRead: Device is null");
            return;
        }

        // Decoded into a fresh DevicePin and stored with setRealPin, kept apart from the pin
        // returned by getPin(), which is only logged for comparison.
        DevicePin pin = new DevicePin();
        try {
            pin.decode(message.data, 3);

            Log.d(TAG_PIN, "Pin decoded " + pin.toString());
            Log.d("SVINJA", "Set pint from United" + dev.getName() + "\n");

            dev.setRealPin(pin);

            Log.d(TAG_PIN, "Compare to " + dev.getPin().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void pin_write() {
        // The PIN write acknowledgement is only logged.
        Log.d(TAG_PIN, "Pin Write");
    }

    protected void mqtt_login() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            /* No saved in model device */
            return;
        }

        try {
            Log.d("parser", "MQTT Get login");
            // The whole buffer, header included, is passed to the MQTT params decoder for this
            // device.
            MqttCommunication.getInstance().getParams().decode(dev, message.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SCHEDULER
     */

    protected void scheduler_read() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        try {

            // Sets the last received byte and the three bytes after it to 255 before decoding from
            // offset 3. The buffer must be at least data_length + 3 bytes long; otherwise the
            // index exception is caught below and no plan is stored.
            message.data[message.data_length - 1] = (byte) 255;
            message.data[message.data_length] = (byte) 255;
            message.data[message.data_length + 1] = (byte) 255;
            message.data[message.data_length + 2] = (byte) 255;

            Plan plan = new Plan("Placeholder");
            plan.decode(message.data, 3);

            // A new Plan replaces the device's plan on every successful decode.
            dev.setPlan(plan);

            Displayable.Types now = Displayable.getLastType();

            Log.d("UnitedParser", "Read Plan:" + plan.toString());
            Log.d("UnitedParserPlanRead", "Update?");
            // Only the plan list and boiler screens are refreshed, and only then is the device
            // marked online.
            if(now == Displayable.Types.PlanList ||
                now == Displayable.Types.Boiler) {
                Log.d("UnitedParserPlanRead", "Update!" + dev.getPlan().toString());
                dev.setOnline(true);
                MainActivity.instance.update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void scheduler_write() {
        Device dev = Device.devices.getByIp(source);

        // The write acknowledgement changes nothing, even for a known device.
        if(dev == null) {
            return;
        }
    }

    protected void smart_start() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(!(dev instanceof Boiler)) {
            return;
        }

        Boiler boiler = (Boiler)dev;

        // An acknowledged start puts smart mode into the record state and clears the writing flag.
        boiler.getBoiler().getSmart().setState(Smart.state_record);

        boiler.setWriting(false);

        // Like the other smart replies, the device is marked online and the UI refreshed only when
        // the Boiler screen was shown last.
        if(Displayable.getLastType() == Displayable.Types.Boiler) {
            dev.setOnline(true);
            MainActivity.instance.update();
        }
    }

    protected void smart_stop() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(!(dev instanceof Boiler)) {
            return;
        }

        Boiler boiler = (Boiler)dev;

        // An acknowledged stop returns smart mode to the init state.
        boiler.getBoiler().getSmart().setState(Smart.state_init);

        boiler.setWriting(false);

        if(Displayable.getLastType() == Displayable.Types.Boiler) {
            dev.setOnline(true);
            MainActivity.instance.update();
        }
    }

    protected void smart_state() {
        Log.d("parser", "Got state");
        Device dev = Device.devices.getByIp(source);


        if(dev == null) {
            return;
        }

        if(!(dev instanceof Boiler)) {
            return;
        }

        Boiler boiler = (Boiler)dev;

        // The state is payload byte 3, sign-extended to int, so byte values 128 to 255 arrive
        // negative; 0x81 becomes -127.
        int state = message.data[3];

        boiler.getBoiler().getSmart().setState(state);

        if(Displayable.getLastType() == Displayable.Types.Boiler) {
            dev.setOnline(true);
            MainActivity.instance.update();
        }
    }

    protected void smart_get_record() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(!(dev instanceof Boiler)) {
            return;
        }

        Boiler boiler = (Boiler)dev;

        // No record data is read from the message; only the Boiler screen is refreshed.
        if(Displayable.getLastType() == Displayable.Types.Boiler) {
            dev.setOnline(true);
            MainActivity.instance.update();
        }
    }

    protected void smart_set_record() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(!(dev instanceof Boiler)) {
            return;
        }

        if(Displayable.getLastType() == Displayable.Types.Boiler) {
            dev.setOnline(true);
            MainActivity.instance.update();
        }
    }

    protected void smart_reset() {
        // A reset acknowledgement changes no smart state; it only refreshes the Boiler screen.
        Log.d("parser", "Got Smart Reset ACK");
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(!(dev instanceof Boiler)) {
            return;
        }

        if(Displayable.getLastType() == Displayable.Types.Boiler) {
            dev.setOnline(true);
            MainActivity.instance.update();
        }
    }


    protected void smart_time() {
        Log.d("parser", "Got smart time");
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(!(dev instanceof Boiler)) {
            return;
        }

        Boiler bol = (Boiler)dev;

        // Smart.setTime receives the whole buffer, including the 3 header bytes.
        bol.getBoiler().getSmart().setTime(message.data);

        if(Displayable.getLastType() == Displayable.Types.Boiler) {
            dev.setOnline(true);
            MainActivity.instance.update();
        }
    }

    /* OTA */
    protected void ota_error() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }


        // OTA replies are dropped when the sender is unknown or no update is running, that is when
        // Updater.instance is null.
        if(Updater.instance == null) {
            return;
        }

        // The subcommand carries the error kind; this switch only logs it, and every value, listed
        // or not, is forwarded below.
        switch (message.subcommand) {
            case 0:
                Log.d("updater_parseerror", "Nemoguce");
                break;
            case UnitedErrors.ota_state:
                Log.d("updater_parseerror", "State");
                break;
            case UnitedErrors.ota_checksum:
                Log.d("updater_parseerror", "Checksum");
                break;
            case UnitedErrors.ota_flash:
                Log.d("updater_parseerror", "Flash");
                break;
        }

        byte errcode = 0;

        // The error code at index 3 is read only when the buffer array is longer than 4 bytes;
        // otherwise 0 is forwarded.
        if(message.data.length > 4) {
            errcode = message.data[3];
        }

        Updater.instance.got_error(message.subcommand, errcode);
    }

    protected void ota_start() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(Updater.instance == null) {
            return;
        }

        // Each OTA step forwards the subcommand to the matching Updater callback; ota_stop
        // forwards nothing.
        Updater.instance.got_start(message.subcommand);
    }

    protected void ota_segment() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(Updater.instance == null) {
            return;
        }

        Updater.instance.got_segment(message.subcommand);
    }

    protected void ota_end() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(Updater.instance == null) {
            return;
        }

        Updater.instance.got_end(message.subcommand);
    }

    protected void ota_reboot() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(Updater.instance == null) {
            return;
        }

        Updater.instance.got_reboot(message.subcommand);
    }

    protected void ota_state() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(Updater.instance == null) {
            return;
        }

        Updater.instance.got_state(message.subcommand);
    }

    protected void ota_stop() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        if(Updater.instance == null) {
            return;
        }

        Updater.instance.got_stop();
    }

    /*
     * ERROR
     */

    protected void parse_error() {
        Log.d("parser_error", "Parsing error " + message.headerToString());
        // dev may be null here; instanceof is false for null, so the Boiler branches return for
        // unknown senders.
        Device dev = Device.devices.getByIp(source);

        // Only control and global error types are handled; basic and config errors reach this
        // method but match no case and are only logged.
        switch(message.type) {
            case UnitedCommands.Type.control:
                switch(message.subcommand) {
                    case UnitedErrors.smart_no_time:
                        if(!(dev instanceof Boiler)) {
                            return;
                        }

                        Boiler boiler = (Boiler)dev;

                        // A missing-time error turns smart mode off and marks the device online
                        // whatever the screen; only the refresh depends on the Boiler screen.
                        boiler.getBoiler().getSmart().setState(Smart.state_off);
                        dev.setOnline(true);

                        if(Displayable.getLastType() == Displayable.Types.Boiler) {
                            MainActivity.instance.update();
                        }
                        break;
                    case UnitedErrors.smart_bad_state:
                        if(!(dev instanceof Boiler)) {
                            return;
                        }

                        boiler = (Boiler)dev;

                        // The state to store is taken from payload byte 3.
                        boiler.getBoiler().getSmart().setState(message.data[3]);

                        if(Displayable.getLastType() == Displayable.Types.Boiler) {
                            dev.setOnline(true);
                            MainActivity.instance.update();
                        }
                        break;
                }
                break;
            case UnitedCommands.Type.global:
                switch (message.subcommand) {
                    // All seven flash error kinds share error_flash.
                    case UnitedErrors.flash_write:
                    case UnitedErrors.flash_read:
                    case UnitedErrors.flash_clear:
                    case UnitedErrors.flash_address:
                    case UnitedErrors.flash_length:
                    case UnitedErrors.flash_size:
                    case UnitedErrors.flash_data_size:
                        error_flash();
                        break;
                    case UnitedErrors.ntp:
                        // parse() removes only the pending request with this message's own type
                        // and code, so the failed timesync request is cleared here explicitly.
                        UnitedRequestManager.instance.remove(UnitedCommands.Type.basic, UnitedCommands.Code.timesync,
                            source);
                        break;
                }
                break;
        }
    }

    /**
     * Called only for the flash error subcommands, which parse_error picks out.
     */
    protected void error_flash() {
        Device dev = Device.devices.getByIp(source);

        if(dev == null) {
            return;
        }

        // Drops every pending request to this device, not only the flash one, before the resource
        // update is told of the failure.
        UnitedRequestManager.instance.removeAll(dev.getIp());



        if(dev.getUnitedResource() == null) {
            return;
        }

        Log.d("ResourceUpdate", "Flash Error");

        // Null data tells the resource update that the flash operation failed.
        dev.getUnitedResource().getResourceUpdate().setData(null);
    }

    /**
     * Sleeps the parser thread; an interrupt is printed and the method returns early.
     */
    protected void pause(int ms)
    {
        try
        {
            sleep(ms);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
