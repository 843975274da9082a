// Stand-in for the boiler controllers and other devices on the local network (a device is not
// rebuilt): it keeps the state of several devices, each answering the United UDP protocol
// (../shared/protocol.md) from its own loopback address to the app's port 1337 on 127.0.0.1.
// Replies are computed from the state it keeps and from what the app writes. A boiler taken off
// the local network (local = false) reports through the MQTT broker instead (Eclipse Paho), when
// the system property standin.broker names one (standin.ca: the broker's CA certificate).
// Run on its own (see README): standin.DeviceStandIn [discoveryAddress] [port], from the project's root.
package standin;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class DeviceStandIn {
    public static final int APP_PORT = 1337;
    /** Length of the configuration block of 32/1 and 32/2. */
    public static final int CONFIG_LENGTH = 322;
    /** Number of problem counters, as many as the app's esp_error_list. */
    public static final int PROBLEMS = 6;

    final InetAddress discoveryAddress;
    final int port;
    final List<Device> devices = new ArrayList<>();
    DatagramSocket discoverySocket;
    volatile boolean running;

    public DeviceStandIn(String discoveryAddress, int port) throws Exception {
        this.discoveryAddress = InetAddress.getByName(discoveryAddress);
        this.port = port;
    }

    /** Flash addresses of the heat table and the smart parameters. */
    public static final int HEAT_TABLE = 0x159000, SMART_PARAMS = 0x160000;

    /**
     * The devices the README's start runs: boilers of the app's model flashed with the tables the
     * app bundles (Loft's heat table differs; Garage runs older firmware) and one lunos.
     */
    public static DeviceStandIn withDefaultDevices(String discoveryAddress, int port) throws Exception {
        DeviceStandIn standIn = new DeviceStandIn(discoveryAddress, port);
        standIn.add(new Device("127.0.0.2", 0x20, 0x44332211, "Kitchen", new int[]{2, 0, 0}, "00000000"));
        standIn.add(new Device("127.0.0.3", 0x20, 0x88776655, "Bathroom", new int[]{2, 0, 0}, "secret12"));
        standIn.add(new Device("127.0.0.4", 0x30, 0x0C0B0A09, "Ventilation", new int[]{1, 6, 0}, "00000000"));
        standIn.add(new Device("127.0.0.5", 0x20, 0x24232221, "Garage", new int[]{1, 9, 0}, "00000000"));
        standIn.add(new Device("127.0.0.6", 0x20, 0x34333231, "Loft", new int[]{2, 0, 0}, "00000000"));
        Path raw = Paths.get(System.getProperty("standin.flash", "src/main/res/raw"));
        if (Files.exists(raw.resolve("est100_heat_table"))) {
            byte[] table = Files.readAllBytes(raw.resolve("est100_heat_table"));
            byte[] params = Files.readAllBytes(raw.resolve("est100_params"));
            for (Device device : standIn.devices) {
                device.flash.put(HEAT_TABLE, table.clone());
                device.flash.put(SMART_PARAMS, params.clone());
            }
            standIn.get("Loft").flash.get(HEAT_TABLE)[0] ^= 0x01;
        }
        return standIn;
    }

    public Device add(Device device) {
        devices.add(device);
        return device;
    }

    public Device get(String name) {
        for (Device device : devices)
            if (device.getName().equals(name))
                return device;
        return null;
    }

    public void start() throws Exception {
        running = true;
        discoverySocket = bind(discoveryAddress);
        listen(discoverySocket, null);
        for (Device device : devices) {
            device.socket = bind(device.address);
            listen(device.socket, device);
        }
        String broker = System.getProperty("standin.broker");
        if (broker != null)
            startMqtt(broker, System.getProperty("standin.ca", "stubs/mqtt/ca.crt"));
    }

    /** Every 2 s each boiler off the local network reports to the broker. */
    void startMqtt(String broker, String caFile) throws Exception {
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        try (FileInputStream in = new FileInputStream(caFile)) {
            trusted.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // A new device leaves nothing on the broker from an earlier run.
        for (Device device : devices)
            if (device.isBoiler())
                device.clearBroker(broker, tls.getSocketFactory());
        Thread thread = new Thread(() -> {
            while (running) {
                for (Device device : devices)
                    if (device.isBoiler())
                        device.report(broker, tls.getSocketFactory());
                sleep(2000);
            }
            for (Device device : devices) {
                try {
                    if (device.mqtt != null)
                        device.mqtt.disconnect();
                } catch (Exception e) {
                    // Already gone.
                }
            }
        }, "stand-in mqtt");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        running = false;
        if (discoverySocket != null)
            discoverySocket.close();
        for (Device device : devices)
            if (device.socket != null)
                device.socket.close();
    }

    DatagramSocket bind(InetAddress address) throws Exception {
        DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(address, port));
        return socket;
    }

    void listen(DatagramSocket socket, Device device) {
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[1600];
            while (running) {
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    byte[] request = Arrays.copyOf(packet.getData(), packet.getLength());
                    if (device == null) {
                        // A broadcast reaches every device; each answers a little after the other.
                        for (Device each : devices) {
                            each.receive(request, packet.getAddress());
                            sleep(50);
                        }
                    } else {
                        device.receive(request, packet.getAddress());
                    }
                } catch (Exception e) {
                    if (running)
                        e.printStackTrace();
                }
            }
        }, "stand-in " + (device == null ? "discovery" : device.getName()));
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        String address = args.length > 0 ? args[0] : System.getProperty("united.address", "127.255.255.255");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer.getInteger("united.port", 1338);
        withDefaultDevices(address, port).start();
        System.out.println("Device stand-in answering on " + address + ":" + port);
        Thread.currentThread().join();
    }

    /** One device with the state it keeps. */
    public static class Device {
        final InetAddress address;
        DatagramSocket socket;
        /** False takes the device off the local network: it answers no datagram. */
        public volatile boolean local = true;

        public final byte[] config = new byte[CONFIG_LENGTH];
        public final byte[] pin = new byte[16];
        public byte[] login = new byte[19 + 32 + 253];

        public boolean power = true;
        /** Tenths of a degree. */
        public int setpoint = 500;
        public int mode = 0;
        public int temperatureHigh = 452;
        public int temperatureLow = 398;
        public boolean relay = true;
        public int smartState = 0;
        public long smartStart = 0;
        public final int[] problems = new int[PROBLEMS];
        /** Scheduler block of 240/3 and 240/4: id u64 BE, name[32], records u32 LE. Null: no
         * scheduler read is answered. */
        public byte[] plan = emptyPlan();
        /** Flash content by the address it was written at. */
        public final Map<Integer, byte[]> flash = new HashMap<>();
        /** Firmware segments received during an update, and the version it brings. */
        final Map<Integer, byte[]> segments = new TreeMap<>();
        int[] updateVersion;
        /** Damages the first segment it receives, so the update's checksum fails. */
        public volatile boolean damageSegments;
        /** Sub-command and command of the reply; answer() changes them where the protocol does. */
        int replySub, replyCommand;
        MqttClient mqtt;
        String reported;
        /** How old the Online timestamps it publishes are, in seconds. */
        public volatile long onlineAge = 0;
        /** Publishes Online with no payload, as an emptied retained message arrives. */
        public volatile boolean blankOnline;

        public Device(String address, int type, int id, String name, int[] firmware, String pin) throws Exception {
            this.address = InetAddress.getByName(address);
            setLe(config, 0, type, 2);
            setLe(config, 2, id, 4);
            setString(config, 6, 32, name);
            config[38] = (byte) 96; // time zone UTC
            config[39] = 0; // userbin
            setFirmware(firmware);
            setString(config, 43, 32, "EST100");
            config[75] = 1; // station mode
            config[79] = 1; // DHCP client
            System.arraycopy(this.address.getAddress(), 0, config, 83, 4);
            System.arraycopy(new byte[]{(byte) 127, 0, 0, 1}, 0, config, 87, 4);
            System.arraycopy(new byte[]{(byte) 255, 0, 0, 0}, 0, config, 91, 4);
            System.arraycopy(new byte[]{0x5C, (byte) 0xCF, 0x7F, (byte) (id >> 16), (byte) (id >> 8), (byte) id}, 0, config, 95, 6);
            setString(config, 103, 32, "HomeNet");
            setString(config, 135, 64, "password1");
            String softApSsid = String.format("VF-%08X", id);
            setString(config, 206, 32, softApSsid);
            config[302] = (byte) softApSsid.length();
            config[303] = 1; // channel
            config[311] = 4; // max connections
            setLe(config, 312, 100, 2); // beacon interval
            setLe(config, 314, 0x2A, 4); // the app's company
            setLe(config, 318, 0x01, 4); // the app's model
            setString(this.pin, 0, 16, pin);
            setString(login, 0, 19, String.format("dev%016X", id).substring(0, 19));
            setString(login, 19, 32, String.format("pw%030X", id).substring(0, 32));
            setString(login, 51, 253, "mqtt.example");
        }

        public String getName() {
            return string(config, 6, 32);
        }

        public int[] getFirmware() {
            return new int[]{config[40] & 0xFF, config[41] & 0xFF, config[42] & 0xFF};
        }

        public void setFirmware(int[] firmware) {
            for (int i = 0; i < 3; i++)
                config[40 + i] = (byte) firmware[i];
        }

        public String getStationSsid() {
            return string(config, 103, 32);
        }

        public String getStationPassword() {
            return string(config, 135, 64);
        }

        public String getPin() {
            return string(pin, 0, 16);
        }

        public String getPlanName() {
            return string(plan, 8, 32);
        }

        boolean isBoiler() {
            return (config[0] & 0xFF) == 0x20;
        }

        String topic(String suffix) {
            return "EST-100/" + Integer.toHexString(le(config, 2)) + "/" + suffix;
        }

        MqttClient connect(String broker, SSLSocketFactory tls) throws Exception {
            MqttClient client = new MqttClient(broker, "stand-in-" + getName(), new MemoryPersistence());
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(new String(login, 0, 19, StandardCharsets.UTF_8));
            options.setPassword(new String(login, 19, 32, StandardCharsets.UTF_8).toCharArray());
            options.setSocketFactory(tls);
            options.setConnectionTimeout(3);
            client.connect(options);
            return client;
        }

        void clearBroker(String broker, SSLSocketFactory tls) {
            try {
                MqttClient client = connect(broker, tls);
                for (String suffix : new String[]{"Command", "PlanWrite", "State", "Error", "PlanRead", "SmartTime", "Pin"})
                    client.publish(topic(suffix), new byte[0], 0, true);
                client.disconnect();
                client.close();
            } catch (Exception e) {
                System.out.println("Stand-in " + getName() + ": no broker: " + e);
            }
        }

        /** Off the local network: publishes Online, and its state whenever it changed. Holds no lock:
         * the client's callbacks wait for the device's lock while its calls wait for them. */
        void report(String broker, SSLSocketFactory tls) {
            try {
                if (local) {
                    if (mqtt != null && mqtt.isConnected())
                        mqtt.disconnect();
                    return;
                }
                if (mqtt == null || !mqtt.isConnected()) {
                    mqtt = connect(broker, tls);
                    reported = null;
                    mqtt.subscribe(topic("Command"), (topic, message) -> command(new String(message.getPayload(), StandardCharsets.US_ASCII)));
                    mqtt.subscribe(topic("PlanWrite"), (topic, message) -> {
                        if (message.getPayload().length > 0)
                            plan = message.getPayload();
                    });
                }
                mqtt.publish(topic("Online"), blankOnline ? new byte[0] : Long.toString(System.currentTimeMillis() / 1000 - onlineAge).getBytes(), 0, false);
                StringBuilder errors = new StringBuilder();
                for (int i = 0; i < PROBLEMS; i++)
                    errors.append(i == 0 ? "" : ":").append(problems[i]);
                byte[] smartTime = new byte[4];
                setLe(smartTime, 0, smartState == 2 ? (int) smartStart : 0, 4);
                String state = (power ? 1 : 0) + ":" + mode + ":" + setpoint + ":" + (relay ? 1 : 0) + ":" + temperatureHigh;
                String now = state + errors + Arrays.toString(plan) + Arrays.toString(smartTime) + getPin();
                if (!now.equals(reported)) {
                    mqtt.publish(topic("State"), state.getBytes(), 0, true);
                    mqtt.publish(topic("Error"), errors.toString().getBytes(), 0, true);
                    mqtt.publish(topic("PlanRead"), plan, 0, true);
                    mqtt.publish(topic("SmartTime"), smartTime, 0, true);
                    mqtt.publish(topic("Pin"), getPin().getBytes(), 0, true);
                    reported = now;
                }
            } catch (Exception e) {
                System.out.println("Stand-in " + getName() + ": " + e);
                mqtt = null;
            }
        }

        /** A command from the broker: power, mode and setpoint (tenths) in ASCII, then a 0. */
        synchronized void command(String command) {
            if (command.length() < 5)
                return;
            String modeAndSetpoint = command.substring(1, command.length() - 1);
            int split = modeAndSetpoint.length() - 3;
            power = command.charAt(0) == '1';
            setMode(Integer.parseInt(modeAndSetpoint.substring(0, split)));
            setpoint = Integer.parseInt(modeAndSetpoint.substring(split));
        }

        boolean smartTimeAsTimestamp() {
            int[] fw = getFirmware();
            return fw[0] > 1 || (fw[0] == 1 && (fw[1] > 5 || (fw[1] == 5 && fw[2] >= 52)));
        }

        synchronized void receive(byte[] request, InetAddress app) throws Exception {
            if (!local || request.length < 4)
                return;
            int command = request[0] & 0xFF;
            int sub = (request[1] & 0xFF) | (request[2] & 0xFF) << 8;
            byte[] payload = Arrays.copyOfRange(request, 3, request.length - 1);
            replySub = sub;
            replyCommand = command;
            byte[] reply = answer(command, sub, payload);
            if (reply != null)
                send(replyCommand, replySub, reply, app);
        }

        /** The reply's payload, or null for no reply. */
        byte[] answer(int command, int sub, byte[] payload) {
            switch (command) {
                case 0x01: // discovery
                    return Arrays.copyOf(config, 39);
                case 0x02: // restart
                case 0x03: // time sync
                    return new byte[0];
                case 0x04: { // flash read
                    byte[] stored = flash.getOrDefault(le(payload, 0), new byte[0]);
                    byte[] read = new byte[le(payload, 4)];
                    Arrays.fill(read, (byte) 0xFF);
                    System.arraycopy(stored, 0, read, 0, Math.min(stored.length, read.length));
                    return read;
                }
                case 0x05: // flash write
                    flash.put(le(payload, 0), Arrays.copyOfRange(payload, 8, 8 + le(payload, 4)));
                    return new byte[0];
                case 0x31: // update start: the ack names the userbin running now
                    updateVersion = new int[]{payload[1], payload[2], payload[3]};
                    segments.clear();
                    replySub = config[39];
                    return new byte[0];
                case 0x32: { // update segment
                    byte[] segment = payload.clone();
                    if (damageSegments && sub == 0)
                        segment[0] ^= 0x01;
                    segments.put(sub, segment);
                    sleep(200); // writing the segment to flash
                    return new byte[0];
                }
                case 0x33: { // update end: the ack carries the checksum of what arrived
                    int checksum = 0x55;
                    for (byte[] segment : segments.values())
                        for (byte b : segment)
                            checksum ^= b;
                    replySub = checksum & 0xFF;
                    if (replySub == sub)
                        return new byte[0];
                    replyCommand = 0x30; // checksum error
                    replySub = 2;
                    return new byte[]{2};
                }
                case 0x34: // reboot into the new image
                    setFirmware(updateVersion);
                    config[39] = (byte) ((config[39] + 1) % 2);
                    return new byte[0];
                case 0x36: // update stop
                    segments.clear();
                    return new byte[0];
                case 0x21: // configuration read
                    return config.clone();
                case 0x22: // configuration write
                    System.arraycopy(payload, 0, config, 0, Math.min(payload.length, CONFIG_LENGTH));
                    return new byte[0];
                case 0x23: // pin read
                    return pin.clone();
                case 0x24: // pin write
                    Arrays.fill(pin, (byte) 0);
                    System.arraycopy(payload, 0, pin, 0, Math.min(payload.length, 16));
                    return new byte[0];
                case 0x41: // MQTT login
                    return login.clone();
                case 0xF1: // control read
                    return controlState();
                case 0xF2: // control write
                    power = payload[0] == 1;
                    setpoint = (payload[1] & 0xFF) | (payload[2] & 0xFF) << 8;
                    setMode(payload[3] & 0xFF);
                    return new byte[0];
                case 0xF3: // scheduler read
                    return plan == null ? null : plan.clone();
                case 0xF4: // scheduler write
                    plan = payload.clone();
                    return new byte[0];
                case 0xFA: // smart reset
                    smartState = 1;
                    smartStart = 0;
                    return new byte[0];
                case 0xFB: // smart time
                    if (smartState != 2)
                        startRecording();
                    return smartTime();
                default:
                    return null;
            }
        }

        public void setMode(int newMode) {
            if (newMode == 2 && mode != 2 && smartState == 0)
                startRecording();
            mode = newMode;
        }

        void startRecording() {
            smartState = 2;
            smartStart = System.currentTimeMillis() / 1000;
        }

        byte[] controlState() {
            byte[] state = new byte[10 + 2 * PROBLEMS];
            state[0] = (byte) (power ? 1 : 0);
            setLe(state, 1, setpoint, 2);
            state[3] = (byte) mode;
            setLe(state, 4, temperatureHigh, 2);
            state[6] = (byte) (relay ? 1 : 0);
            state[7] = (byte) smartState;
            setLe(state, 8, temperatureLow, 2);
            for (int i = 0; i < PROBLEMS; i++)
                setLe(state, 10 + 2 * i, problems[i], 2);
            return state;
        }

        byte[] smartTime() {
            byte[] time = new byte[4];
            if (smartTimeAsTimestamp()) {
                setLe(time, 0, (int) smartStart, 4);
            } else {
                // End of the recording: a week after its start, as day (1 = Monday), h, m, s.
                java.util.Calendar end = java.util.Calendar.getInstance();
                end.setTimeInMillis((smartStart + 7 * 24 * 3600) * 1000);
                time[0] = (byte) ((end.get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
                time[1] = (byte) end.get(java.util.Calendar.HOUR_OF_DAY);
                time[2] = (byte) end.get(java.util.Calendar.MINUTE);
                time[3] = (byte) end.get(java.util.Calendar.SECOND);
            }
            return time;
        }

        void send(int command, int sub, byte[] payload, InetAddress app) throws Exception {
            byte[] data = new byte[payload.length + 4];
            data[0] = (byte) command;
            data[1] = (byte) sub;
            data[2] = (byte) (sub >> 8);
            System.arraycopy(payload, 0, data, 3, payload.length);
            byte checksum = 0x55;
            for (int i = 0; i < data.length - 1; i++)
                checksum ^= data[i];
            data[data.length - 1] = checksum;
            socket.send(new DatagramPacket(data, data.length, app, APP_PORT));
        }
    }

    static byte[] emptyPlan() {
        byte[] plan = new byte[44];
        plan[41] = 0x08;
        plan[42] = 0x64;
        return plan;
    }

    /** A scheduler block holding one interval: a start record and the 100 record that closes it. */
    public static byte[] plan(long id, String name, int setpointTenths, int day, int startMinute, int stopMinute) {
        byte[] plan = new byte[48];
        for (int i = 0; i < 8; i++)
            plan[i] = (byte) (id >> (56 - 8 * i));
        setString(plan, 8, 32, name);
        setLe(plan, 40, setpointTenths << 16 | (day + 1) << 11 | (startMinute / 60) << 6 | startMinute % 60, 4);
        setLe(plan, 44, 100 << 16 | (day + 1) << 11 | (stopMinute / 60) << 6 | stopMinute % 60, 4);
        return plan;
    }

    static int le(byte[] array, int offset) {
        return (array[offset] & 0xFF) | (array[offset + 1] & 0xFF) << 8 | (array[offset + 2] & 0xFF) << 16 | (array[offset + 3] & 0xFF) << 24;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void setLe(byte[] array, int offset, int value, int length) {
        for (int i = 0; i < length; i++)
            array[offset + i] = (byte) (value >> (8 * i));
    }

    public static void setString(byte[] array, int offset, int length, String value) {
        Arrays.fill(array, offset, offset + length, (byte) 0);
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, array, offset, Math.min(bytes.length, length));
    }

    static String string(byte[] array, int offset, int length) {
        int end = offset;
        while (end < offset + length && array[end] != 0)
            end++;
        return new String(array, offset, end - offset, StandardCharsets.UTF_8);
    }
}
