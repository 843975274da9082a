/*
 * Keeps the app's device list, MQTT credentials and device pins in plain-text files in the app's
 * private files directory, and each save rereads and rewrites a whole file. initialize must run
 * first: it sets the shared dirPath that every other method builds its paths from, and it creates
 * any missing file empty. Devices are stored one per line as ';'-separated fields keyed by the
 * formatted chip id. saveDevice validates a device and then either replaces its line or appends
 * one, and loadDevices turns each line back into a Device. Pins are kept separately as
 * "chipid:pin" lines, and the MQTT file holds three lines.
 */
package velvefen.sicc.tool;

import android.util.Log;

import velvefen.sicc.R;
import velvefen.sicc.communication.mqtt.MqttParams;
import velvefen.sicc.communication.united.UnitedParams;
import velvefen.sicc.device.Device;
import velvefen.sicc.device.DeviceList;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.configuration.BasicInfo;
import velvefen.sicc.device.configuration.FirmwareInfo;
import velvefen.sicc.device.configuration.Hardware;
import velvefen.sicc.device.pin.DevicePin;
import velvefen.sicc.ui.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class Saver {
    static final String TAG = "saver_tag";

    /**
     * Names of the files kept under dirPath.
     */
    private static String deviceFileName = "est100_devices";
    private static String planFileName = "est_plans";
    private static String mqttFileName = "mqtt_params";
    private static String pinFile = "pins";
    /**
     * Absolute path of the app's files directory, null until initialize runs; every path in this
     * class is built as dirPath + "/" + name.
     */
    private static String dirPath;

    public static synchronized void initialize() {
        // Goes through the activity's application context, so MainActivity.instance must already
        // be set when this runs.
        dirPath = MainActivity.instance.getApplicationContext().getFilesDir().getAbsolutePath();
        Log.d("saver_init", "Dir Path: " + dirPath);

        try {
            //Device File
            File file = new File(dirPath + "/" + deviceFileName);
            if (!file.exists()) {
                Log.d("saver_init", "Device File creation");
                file.createNewFile();
            } else {
                Log.d("saver_init", "Device File exists");
            }

            //MQTT File
            file = new File(dirPath + "/" + mqttFileName);
            if (!file.exists()) {
                Log.d("saver_init", "MQTT File creation");
                file.createNewFile();
            } else {
                Log.d("saver_init", "MQTT File exists");
            }

            //Plan File
            file = new File(dirPath + "/" + planFileName);
            if (!file.exists()) {
                Log.d("saver_init", "Plan File creation");
                file.createNewFile();
            } else {
                Log.d("saver_init", "Plan File exists");
            }

            //Pins
            file = new File(dirPath + "/" + pinFile);
            if (!file.exists()) {
                Log.d("saver_init", "Pin file creation");
                file.createNewFile();
            }
            Log.d("saver_init", "Pin file exists");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether a line in the device file starts with the chip id formatted from the four
     * bytes of id.
     */
    public static synchronized boolean deviceInFile(byte[] id) {
        // Each byte is masked with 0xFF so it is formatted as 0–255 rather than as a negative
        // number; saveDeviceOld, deleteDevice and infoToString repeat the same formatting, so the
        // lines written and the ids searched stay comparable.
        String chipid = String.format(MainActivity.instance.getResources().getString(R.string.format_chipid), id[0] & 0xFF, id[1] & 0xFF, id[2] & 0xFF, id[3] & 0xFF);
        File file = new File(dirPath + "/" + deviceFileName);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                // A line with no ';' ends the search with false instead of being skipped.
                if (!line.contains(";")) return false;
                String[] arr = line.split(";");
                if (arr[0].compareTo(chipid) == 0)
                    return true;
            }
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only when the file cannot be opened or read, and that case counts as not found,
        // so saveDevice then appends.
        return false;
    }

    /**
     * Returns a negative code for the first missing piece: -1 no device, -2 no configuration, -3
     * no BasicInfo, -4 no Hardware, -5 company not accepted by UnitedParams. Otherwise it returns
     * the result of saveDeviceOld or saveDeviceNew, and both of those return 0 even when the file
     * I/O fails.
     */
    public static synchronized int saveDevice(Device device) {
        if (device == null) return -1;
        Log.d(TAG, "Try to save " + device.getName());
        if (device.getConfiguration() == null) return -2;
        BasicInfo info = device.getConfiguration().getInfo();
        if (info == null) return -3;
        Hardware hardware = device.getConfiguration().getHardware();
        if (hardware == null) {
            Log.d(TAG, "HW info not existent, discard");
            return -4;
        }
        if (!UnitedParams.isAcceptableCompany(device.getConfiguration())) {
            Log.d(TAG, "HW company doesnt match accaptable, discard " + hardware.getCompany());
            return -5;

        }

        // Choosing between replace and append here keeps one line per chip id; calling
        // saveDeviceNew directly for an id already stored adds a second line.
        if (deviceInFile(info.id)) {
            Log.d("saver_dev", "Save as old device");
            return saveDeviceOld(device);
        } else {
            Log.d("saver_dev", "Save as new device");
            return saveDeviceNew(device);
        }
    }

    /**
     * Rebuilds the whole file in memory: it keeps every line containing ';', drops the rest,
     * appends the new device's line and then rewrites the file.
     */
    public static synchronized int saveDeviceNew(Device device) {
        String newBuffer = "";

        File file = new File(dirPath + "/" + deviceFileName);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.contains(";")) continue;
                newBuffer += line + "\n";
            }
            br.close();
            newBuffer += deviceToString(device) + "\n";
            Log.d("saver_devold", "New device list:\n" + newBuffer);
            // FileWriter without append truncates the file, so newBuffer must already hold every
            // line that should remain.
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));

            bw.write(newBuffer);
            bw.flush();
            bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;

    }

    /**
     * Rewrites the file so that each line whose first field equals the device's chip id becomes
     * the device's current line; other lines with ';' stay as they were and lines without ';' are
     * dropped.
     */
    public static synchronized int saveDeviceOld(Device device) {
        String newBuffer = "";
        BasicInfo info = device.getConfiguration().getInfo();
        String chipid = String.format(MainActivity.instance.getResources().getString(R.string.format_chipid), info.id[0] & 0xFF, info.id[1] & 0xFF, info.id[2] & 0xFF, info.id[3] & 0xFF);

        File file = new File(dirPath + "/" + deviceFileName);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.contains(";")) continue;
                String[] arr = line.split(";");
                if (arr[0].compareTo(chipid) == 0) {
                    newBuffer += deviceToString(device) + "\n";
                } else {
                    newBuffer += line + "\n";
                }
            }
            br.close();
            Log.d("saver_devold", "New device list:\n" + newBuffer);
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));

            bw.write(newBuffer);
            bw.flush();
            bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Rewrites the file without any line whose first field matches the device's chip id; if none
     * matches, the same entries are written back. The device, its configuration and its info are
     * dereferenced before any check, so none of them may be null.
     */
    public static synchronized int deleteDevice(Device device) {
        String newBuffer = "";
        BasicInfo info = device.getConfiguration().getInfo();
        String chipid = String.format(MainActivity.instance.getResources().getString(R.string.format_chipid), info.id[0] & 0xFF, info.id[1] & 0xFF, info.id[2] & 0xFF, info.id[3] & 0xFF);

        File file = new File(dirPath + "/" + deviceFileName);
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                if (!line.contains(";")) continue;
                String[] arr = line.split(";");
                if (arr[0].compareTo(chipid) != 0) {
                    newBuffer += line + "\n";
                }
            }
            br.close();
            Log.d("saver_delete", "New buffer:\n" + newBuffer);
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));

            bw.write(newBuffer);
            bw.flush();
            bw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds a fresh DeviceList from the device file, skipping lines without ';' and lines that
     * stringToDevice turns into null. Only FileNotFoundException and IOException are caught, so a
     * parse exception thrown by stringToDevice leaves this method.
     */
    public static DeviceList loadDevices() {
        Log.d("saver_load", "Loading devices");
        DeviceList dl = new DeviceList();
        File file = new File(dirPath + "/" + deviceFileName);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                Log.d("saver_load_line", line);
                if (!line.contains(";")) continue;
                Device open = stringToDevice(line);
                if (open != null) {
                    dl.add(open);
                    // stringToDevice sets firmware on every device it returns, so getFirmware()
                    // here is not null.
                    Log.d("saver_load", "Loaded device " + open.toString() + " fw:" + open.getConfiguration().getFirmware().toString());
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dl;
    }

    /**
     * Produces the first three stored fields, chipid;type;name, with type written as a decimal
     * int.
     */
    private static String infoToString(BasicInfo info) {
        String chipid = String.format(MainActivity.instance.getResources().getString(R.string.format_chipid), info.id[0] & 0xFF, info.id[1] & 0xFF, info.id[2] & 0xFF, info.id[3] & 0xFF);
        chipid += ";" + info.type;
        chipid += ";" + info.name;
        return chipid;
    }

    /**
     * Writes the three version bytes as signed decimals joined by dots, e.g. {1, 2, 10} gives
     * "1.2.10". A byte above 127 prints as a negative number, and the (byte) cast in
     * stringToDevice turns that parsed value back into the same byte.
     */
    private static String firmwareToString(FirmwareInfo fw) {
        byte vals[] = fw.getVersions();
        String write = "" + vals[0] + "." + vals[1] + "." + vals[2];
        return write;
    }

    /**
     * Full stored line: chipid;type;name;major.minor.patch, the layout that stringToDevice reads
     * back.
     */
    private static String deviceToString(Device d) {
        BasicInfo info = d.getConfiguration().getInfo();
        FirmwareInfo f = d.getConfiguration().getFirmware();
        String write = infoToString(info);
        write += ";" + firmwareToString(f);
        Log.d("saver_dev_to_string", "Write " + write);
        return write;
    }

    /**
     * Parses one stored line into a Device, returning null when there are fewer than three fields
     * or when Device.create returns null.
     */
    private static Device stringToDevice(String str) {
        Device dev = null;
        String splt[] = str.split(";");
        if (splt.length < 3) {
            Log.d(TAG, "SPLT length is " + splt.length);
            Log.d(TAG, "Data is: " + str);
            return null;
        }
        BasicInfo info = new BasicInfo();
        try {
            info.name = splt[2];
            info.type = Integer.parseInt(splt[1]);
            Log.d(TAG, "Name=" + info.name + " type:" + info.type);
        } catch (Exception e) {
            e.printStackTrace();

            // A type that does not parse replaces both fields with placeholders, overwriting the
            // name even if it was already read.
            info.name = "Name not Loaded";
            info.type = 32;
        }
        try {
            // The first field is read as four two-digit hex pairs, e.g. "0a1b2c3d" gives 0x0A,
            // 0x1B, 0x2C and 0x3D, which matches only if format_chipid writes the id that way. A
            // field that is too short or not hex sets all four bytes to zero.
            info.id[0] = (byte) (Integer.parseInt(splt[0].substring(0, 2), 16) & 0xFF);
            info.id[1] = (byte) (Integer.parseInt(splt[0].substring(2, 4), 16) & 0xFF);
            info.id[2] = (byte) (Integer.parseInt(splt[0].substring(4, 6), 16) & 0xFF);
            info.id[3] = (byte) (Integer.parseInt(splt[0].substring(6, 8), 16) & 0xFF);
        } catch (Exception e) {
            e.printStackTrace();
            info.id[0] = info.id[1] = info.id[2] = info.id[3] = 0;
        }
        dev = Device.create(null, info);
        if (dev == null) return dev;
        // A nonzero company from UnitedParams overrides the hardware company of each device loaded
        // here.
        if (UnitedParams.getCompany() != 0) {
            dev.getConfiguration().getHardware().setCompany(UnitedParams.getCompany());
        }
        // Lines with only three fields get firmware 0.0.0 and return here, so the Boiler step
        // below does not run for them.
        if (splt.length < 4) {
            FirmwareInfo f = new FirmwareInfo();
            f.setVersions(new byte[]{0, 0, 0});
            dev.getConfiguration().setFirmware(f);
            return dev;
        }

        // Unlike the fields above, the firmware field has no fallback: a non-numeric part or fewer
        // than three dot-separated parts throws out of this method.
        String fwData[] = splt[3].split("\\.");
        FirmwareInfo f = new FirmwareInfo();
        f.setVersions(new byte[]{(byte) Integer.parseInt(fwData[0]), (byte) Integer.parseInt(fwData[1]), (byte) Integer.parseInt(fwData[2])});
        dev.getConfiguration().setFirmware(f);
        // Called only after setFirmware, so it runs with the loaded firmware already in place.
        if (dev instanceof Boiler) {
            Boiler bo = (Boiler) dev;
            bo.getBoiler().updateSmartVersion();
        }
        return dev;
    }

    /**
     * Overwrites the MQTT file with exactly three lines, username, password and server, with no
     * newline after the last one. The log line leaves the password out.
     */
    public static void saveParams(MqttParams p) {
        Log.d("saver_mqtt", "Saving params");
        File file = new File(dirPath + "/" + mqttFileName);
        String buffer = p.getUsername() + "\n" + p.getPassword() + "\n" + p.getServer();
        Log.d("saver_mqtt", "Saving to buffer string:\n" + p.getUsername() + "\n" + p.getServer());
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));

            bw.write(buffer);
            bw.flush();
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills p from the three lines written by saveParams. hasParams becomes true only when there
     * are at least three lines and each is at least two characters long; any failure, including a
     * missing file, sets it to false.
     */
    public static void loadParams(MqttParams p) {
        File file = new File(dirPath + "/" + mqttFileName);

        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String line;
            String buffer = "";
            while ((line = br.readLine()) != null) {
                buffer += line + "\n";
            }
            br.close();
            // split drops trailing empty strings, so the newline appended after the last line adds
            // no element.
            String arr[] = buffer.split("\n");

            if (arr.length < 3) {
                Log.d("saver_mqtt", "Not enought data, return");
                p.setHasParams(false);
                return;
            }
            for (String str : arr) {
                // A value of one character or none counts as missing, e.g. a username "u" makes
                // the whole load fail. The check covers every line, including any beyond the
                // third.
                if (str.length() < 2) {
                    Log.d("saver_mqtt", "Data is empty, return");
                    p.setHasParams(false);
                    return;
                }
            }

            p.setUsername(arr[0]);
            p.setPassword(arr[1]);
            p.setServer(arr[2]);
            p.setHasParams(true);


            Log.d("saver_mqtt", "Loaded from file: " + p.toString());
            return;
        } catch (Exception e) {
            Log.d("saver_mqtt", "Load from file failed");
            p.setHasParams(false);
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the pin file with one "chipid:pin" line per device in dl. getPin().toString() is
     * called for each device, so each one needs a pin; checkPins assigns defaults for that. Any
     * exception is only logged.
     */
    public static void savePins(DeviceList dl) {
        Log.d("saver_pins", "Saving pins");
        File file = new File(dirPath + "/" + pinFile);

        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));

            for (Device d : dl) {
                bw.write(d.getConfiguration().getInfo().chipIDToString() + ":" + d.getPin().toString() + "\n");
            }

            bw.flush();
            bw.close();

            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies each "chipid:pin" line to the device in dl with that chip id string. The first
     * exception ends the loop, e.g. from a line without ':' or from a lookup that yields null;
     * pins set before it stay set.
     */
    public static void loadPins(DeviceList dl) {
        Log.d("saver_pins", "Loading pins");
        File file = new File(dirPath + "/" + pinFile);

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = br.readLine()) != null) {
                Log.d("saver_pins", "Loaded line: " + line);

                line = line.replace("\n", "\0");
                String split[] = line.split(":");
                String chipid = split[0];
                String pin = split[1];

                DevicePin dp = new DevicePin();
                dp.setString(pin);
                Device d = dl.getByStringID(chipid);
                d.setPin(dp);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Gives each device in dl that has no pin the default pin, and rewrites the pin file only if
     * at least one device changed.
     */
    public static void checkPins(DeviceList dl) {
        Log.d("saver_pins", "Checking pins");

        boolean to_save = false;
        for (Device d : dl) {
            if (d.getPin() == null) {
                Log.d("saver_pins", "Setting Pin for " + d.toString());
                d.setPin(DevicePin.getDefaultPin());
                to_save = true;
            }
        }

        if (to_save) {
            Log.d("saver_pins", "Updated pins, write to file");
            savePins(dl);
        }
    }
}
