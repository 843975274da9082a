/*
 * Keeps one MQTT client connected to a broker over TLS and moves messages between it and the app's
 * devices. Creating the singleton loads MqttParams, starts an MqttOnlineCheck thread, and starts
 * an MqttConnectThread that calls connect every 5 seconds while no connected client exists. When a
 * connection succeeds, every remote device is subscribed to its State, Online, Error, PlanRead,
 * SmartTime and Pin topics under a per-device prefix from getTopic, and each listener writes its
 * payload into the device. Commands and plans go out as retained messages through publish and
 * publishPlan. The client and params fields are shared by the connect thread, the library
 * callbacks and callers of the public methods.
 */
package velvefen.sicc.communication.mqtt;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import velvefen.sicc.device.Device;
import velvefen.sicc.device.DeviceList;
import velvefen.sicc.device.boiler.Boiler;
import velvefen.sicc.device.boiler.plan.Plan;
import velvefen.sicc.device.boiler.smart.Smart;
import velvefen.sicc.device.configuration.Configuration;
import velvefen.sicc.device.pin.DevicePin;
import velvefen.sicc.ui.MainActivity;
import velvefen.sicc.ui.base.Displayable;

import info.mqtt.android.service.MqttAndroidClient;

import java.io.IOException;
import java.io.InputStream;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class MqttCommunication {

    /**
     * Created on the first getInstance call, and that call also starts the connect and
     * online-check threads through the constructor.
     */
    private static MqttCommunication instance = null;

    public static MqttCommunication getInstance() {
        if (instance == null)
            instance = new MqttCommunication();
        return instance;
    }

    private static final String TAG = "MQTT_COM_DEBUG";
    private static final String TAG_COMM = "MQTT_COM";

    /**
     * Start of every topic; getTopic adds the device id and a trailing slash, and one of the
     * suffixes below goes after that.
     */
    private static final String topicBegin = "EST-100";

    /**
     * Command and PlanWrite are published to, and the other suffixes are subscribed to.
     */
    private static final String topicCommand = "Command";
    private static final String topicOnline = "Online";
    private static final String topicError = "Error";
    private static final String topicState = "State";
    private static final String topicPlanWrite = "PlanWrite";
    private static final String topicPlanRead = "PlanRead";
    private static final String topicSmartTime = "SmartTime";
    private static final String topicPin = "Pin";

    /**
     * Width in seconds of the window that timestampOK accepts on either side of the current time.
     */
    private static final long onlineTime = 60;
    private static final long timeout = 1000;

    // MQTT.
    MqttParams params;
    /**
     * Replaced by a new client on each connect attempt that finds params, and null before the
     * first such attempt.
     */
    MqttAndroidClient client;
    MqttOnlineCheck onlineCheck;

    /**
     * Builds the prefix from the device chip id with leading zeros removed; the lookahead keeps
     * the last character, so "000A1B" gives "EST-100/A1B/" and "0000" gives "EST-100/0/". A null
     * anywhere in the configuration chain gives null instead of an exception, which is why
     * canCommunicate checks the configuration and info first.
     */
    public static String getTopic(Device device) {
        try {
            return topicBegin + "/" + device.getConfiguration().getInfo().chipidToString().replaceFirst("^0+(?!$)", "") + "/";
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * initialize must run before the connect thread starts, because connect reads params, which
     * loadParameters sets.
     */
    private MqttCommunication() {
        initialize();
        new MqttConnectThread();
    }

    protected void initialize() {
        loadParameters();
        onlineCheck = new MqttOnlineCheck();
        onlineCheck.start();
    }

    protected void loadParameters() {
        params = new MqttParams();
        Log.d(TAG_COMM, "Params are " + params.toString());
    }

    public void connect() {
        Log.d(TAG_COMM, "Start connect");

        // Without stored parameters no client is created, and the connect thread tries again on
        // its next pass.
        if (!params.hasParams()) {
            Log.d(TAG_COMM, "No params.. Stop connecting");
            return;
        }

        // A new MqttAndroidClient is built on every call, using the application context from
        // MainActivity.instance, so that activity must exist before the first attempt.
        client = new MqttAndroidClient(MainActivity.instance.getApplicationContext(), getServer(), params.getClientId());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(params.getUsername());
        options.setPassword(params.getPassword().toCharArray());
        try {
            // The TLS socket factory is built from a keystore bundled in the app assets; an
            // IOException while opening it ends this attempt before any connect call is made.
            InputStream keyStore = MainActivity.instance.getApplicationContext().getAssets().open("iot.eclipse.org.bks");
            SSLSocketFactory sslSocketFactory = client.getSSLSocketFactory(keyStore, "<keystore-password>");
            options.setSocketFactory(sslSocketFactory);

            // connect is asynchronous, and the result arrives on the token callback, which hands
            // off to connected or disconnected.
            IMqttToken token = client.connect(options);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    Log.d(TAG, "Connected successfull");
                    connected(token);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    Log.d(TAG, "Connection failed ):" + "\n" + exception.getMessage());
                    disconnected(token, exception);
                }
            });

            // This callback only logs. Data arrives through the per-topic listeners given to
            // subscribe, and a lost connection is picked up by the connect thread once isConnected
            // turns false.
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Log.d(TAG, "Connection lost " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    Log.d(TAG, "Msg arrived");
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    Log.d(TAG, "Delivery Complete");
                }
            });

        } catch (MqttException e) {
            Log.d(TAG, "Failed with " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "Failed with " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Subscribes every remote device from a DeviceList built from Device.devices; local devices
     * are left alone here.
     */
    protected void connected(IMqttToken token) {
        DeviceList list = new DeviceList(Device.devices);
        Log.d(TAG_COMM, "Subscribing to all remotes");
        for (Device device : list)
            if (device.isRemote())
                subscribe(device);
    }

    /**
     * MqttSecurityException extends MqttException, so it must be tested first or the reset branch
     * could never run. A security failure resets params, and the other branches only log; any
     * retry comes from the connect thread's next pass.
     */
    protected void disconnected(IMqttToken token, Throwable exception) {
        Log.d(TAG_COMM, "Cause:" + exception.getCause() + "\nMessage:" + exception.getMessage() + "\nType:" + exception);

        if (exception instanceof MqttSecurityException) {
            Log.d(TAG_COMM, "Security exception, reset params");
            params.reset();
        } else if (exception instanceof MqttException) {
            Log.d(TAG_COMM, "Is unknown, do nothing " + ((MqttException) exception).getReasonCode());
            if (((MqttException) exception).getReasonCode() == 0) {
                Log.d(TAG_COMM, "Unknown host, no retry");
            }
        } else {
            Log.d(TAG_COMM, "Retry Connect");
        }
    }

    /**
     * Checks in order that the device and client exist, that the client is connected, and that the
     * device has a configuration with info, which getTopic needs for its prefix. It returns false
     * at the first check that fails.
     */
    public boolean canCommunicate(Device device) {
        if (device == null || client == null) {
            Log.d(TAG_COMM, "Can't communicate with device because its null\n");
            return false;
        }

        if (!client.isConnected()) {
            Log.d(TAG_COMM, "Can't communicate with " + device.toString() + " because client is not connected");
            return false;
        }

        Configuration config = device.getConfiguration();
        if (config == null) {
            Log.d(TAG_COMM, "Can't communicate with " + device.toString() + " because no config");
            return false;
        }

        if (config.getInfo() == null) {
            Log.d(TAG_COMM, "Can't communicate with " + device.toString() + " because no info config");
            return false;
        }

        return true;
    }

    /**
     * Sends device.getMqttData() to the device's Command topic. The message is retained, so the
     * broker keeps the last command and delivers it to a subscriber that connects later. Any
     * exception is logged and swallowed, so the caller gets no failure signal.
     */
    public void publish(Device device) {
        if (!canCommunicate(device)) {
            Log.d(TAG_COMM, "Can't communicate with " + device.toString());
            return;
        }
        try {
            String topic = getTopic(device) + topicCommand;
            byte[] data = device.getMqttData();
            Log.d(TAG_COMM, "Publish " + data + " to " + topic + " for dev " + device.getName());
            MqttMessage msg;
            msg = new MqttMessage(data);
            msg.setRetained(true);
            client.publish(topic, msg);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG_COMM, "Publish fail, Exception:\n" + e.toString());
        }
    }

    /**
     * Works like publish but sends plan.encode() to the PlanWrite topic; exceptions are only
     * printed.
     */
    public void publishPlan(Device device, Plan plan) {
        if (!canCommunicate(device)) {
            Log.d(TAG_COMM, "Can't communicate with " + device.toString());
            return;
        }

        try {
            Log.d(TAG_COMM, "Sending plan " + plan.getName() + " for device " + device.getName());
            String topic = getTopic(device) + topicPlanWrite;
            byte[] data = plan.encode();
            Log.d(TAG_COMM, "Publish " + data + " to " + topic);
            MqttMessage msg;
            msg = new MqttMessage(data);
            msg.setRetained(true);
            client.publish(topic, msg);
            Log.d(TAG_COMM, "Publish Done");
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG_COMM, "Publish plan for device " + device.getName());
    }

    /**
     * Each subscription has its own try block, so an exception from one does not skip the ones
     * after it. Every subscription uses QoS 0.
     */
    public void subscribe(final Device device) {
        Log.d(TAG_COMM, "Sub start for " + device.getName());

        if (!canCommunicate(device)) {
            Log.d(TAG_COMM, "Can't communicate with " + device.toString());
            return;
        }
        try {
            subscribeState(device);
        } catch (Exception e) {
            Log.d(TAG_COMM, "Exception happaned on sub to cmd");
            e.printStackTrace();
        }
        try {
            subscribeOnline(device);
        } catch (Exception e) {
            Log.d(TAG_COMM, "Exception happaned on sub to online");
            e.printStackTrace();
        }
        try {
            subscribeError(device);
        } catch (Exception e) {
            Log.d(TAG_COMM, "Exception on sub to err");
            e.printStackTrace();
        }

        try {
            subscribePlan(device);
        } catch (Exception e) {
            Log.d(TAG_COMM, "Exception on sub to plans");
            e.printStackTrace();
        }

        try {
            subscribeSmartTime(device);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            subscribePin(device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each State message replaces the device's MQTT data with the payload, decoded as a String in
     * the platform default charset.
     */
    private void subscribeState(final Device device) throws Exception {
        final String topic = getTopic(device) + topicState;
        Log.d(TAG_COMM, "Topic is: " + topic);
        IMqttToken token = client.subscribe(topic, 0, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage msg) throws Exception {
                Log.d(TAG_COMM, "Received from " + topic + " for " + device.toString());
                device.setMqttData(new String(msg.getPayload()));
            }
        });
        Log.d(TAG_COMM, "Token:" + token);
        token.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                Log.d(TAG_COMM, "Subscribed to " + topic);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                Log.d(TAG_COMM, "Failed to subscribe to " + topic);
                // After a failure, the method calls itself again after the reconnect period.
                resubscribeLater(() -> subscribeState(device));
            }
        });
    }

    private void subscribeOnline(final Device device) throws Exception {
        final String topic = getTopic(device) + topicOnline;
        Log.d(TAG_COMM, "Topic is: " + topic);
        IMqttToken token = client.subscribe(topic, 0, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage msg) throws Exception {
                Log.d(TAG_COMM, "Received from " + topic + " for " + device.toString());
                String data = new String(msg.getPayload()).trim();
                Log.d(TAG_COMM, "Data is:" + data);
                // The payload must be a decimal number after trimming; any other payload, such as
                // an empty retained message, is ignored. timestampOK compares it in seconds.
                long value;
                try {
                    value = Long.parseLong(data);
                } catch (NumberFormatException e) {
                    return;
                }
                Log.d(TAG_COMM, "Value is:" + value);
                // This stored value is what MqttOnlineCheck compares with the clock every few
                // seconds to decide whether a remote device is still online.
                device.setMqttTimestamp(value);
            }
        });
        token.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                Log.d(TAG_COMM, "Subscribed to " + topic);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                Log.d(TAG_COMM, "Failed to subscribe to " + topic);
                resubscribeLater(() -> subscribeOnline(device));
            }
        });
    }

    private void subscribeError(final Device device) throws Exception {
        final String topic = getTopic(device) + topicError;
        Log.d(TAG_COMM, "Topic is: " + topic);
        IMqttToken token = client.subscribe(topic, 0, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage msg) throws Exception {
                Log.d(TAG_COMM, "Received from " + topic + " for " + device.toString());
                String data = new String(msg.getPayload()).trim();
                Log.d(TAG_COMM, "Data is:" + data);
                // The trimmed payload is handed to the device's problem list to parse.
                device.getProblems().parseMQTT(data);
            }
        });
        token.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                Log.d(TAG_COMM, "Subscribed to " + topic);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                Log.d(TAG_COMM, "Failed to subscribe to " + topic);
                resubscribeLater(() -> subscribeError(device));
            }
        });
    }

    private void subscribePlan(final Device device) throws Exception {
        final String topic = getTopic(device) + topicPlanRead;
        Log.d(TAG_COMM, "Topic is: " + topic);
        IMqttToken token = client.subscribe(topic, 0, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage msg) throws Exception {
                Log.d(TAG_COMM, "Received from " + topic + " for " + device.toString());
                // The plan starts with a fixed name and is filled from the raw payload bytes by
                // parseMQTT before it replaces the device's plan.
                Plan plan = new Plan("Placeholder");
                plan.parseMQTT(msg.getPayload());
                device.setPlan(plan);
                Log.d(TAG_COMM, "Plan " + plan.getName() + " for " + device.getName());
            }
        });
        token.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                Log.d(TAG_COMM, "Subscribed to " + topic);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                Log.d(TAG_COMM, "Failed to subscribe to " + topic);
                resubscribeLater(() -> subscribePlan(device));
            }
        });

    }

    private void subscribeSmartTime(final Device device) throws Exception {
        String topic = getTopic(device) + topicSmartTime;
        Log.d(TAG, "Topic is: " + topic);
        IMqttToken token = client.subscribe(topic, 0, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage msg) throws Exception {
                Log.d(TAG, "Received SmartTime from " + topic + " for " + device.toString());
                // Local devices ignore this topic, and any device that is not local is cast to
                // Boiler.
                if (device.isLocal()) return;

                Boiler boiler = (Boiler) device;
                boiler.getBoiler().getSmart().setTimeMqtt(msg.getPayload());
                // A timestamp of 0 sets state_function, and any other value sets state_record.
                if (boiler.getBoiler().getSmart().getTimestamp() == 0) {
                    boiler.getBoiler().getSmart().setState(Smart.state_function);
                } else
                    boiler.getBoiler().getSmart().setState(Smart.state_record);
                // The screen is redrawn only when the last shown view is of the Boiler type.
                if (Displayable.getLastType() == Displayable.Types.Boiler) {
                    Log.d(TAG, "Update UI");
                    MainActivity.instance.update();
                }
            }
        });
        token.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                Log.d(TAG, "Subscribed to " + topic);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                Log.d(TAG, "Failed to subscribe to " + topic);
                resubscribeLater(() -> subscribeSmartTime(device));
            }
        });
    }

    private void subscribePin(final Device device) throws Exception {
        String topic = getTopic(device) + topicPin;
        Log.d(TAG, "Topic is: " + topic);
        IMqttToken token = client.subscribe(topic, 0, new IMqttMessageListener() {
            @Override
            public void messageArrived(String topic, MqttMessage msg) throws Exception {
                Log.d(TAG, "Received Pin from " + topic + " for " + device.toString());
                if (device.isLocal()) return;

                Boiler boiler = (Boiler) device;
                Log.d("SVINJA", "Set pint from MQTT" + device.getName() + " pin:" + msg.getPayload() + "\n");
                // DevicePin.mqttPin converts the raw payload before it is stored as the boiler's
                // real pin; as with SmartTime, local devices return early and the others are cast
                // to Boiler.
                boiler.setRealPin(DevicePin.mqttPin(msg.getPayload()));
                if (Displayable.getLastType() == Displayable.Types.Boiler) {
                    Log.d(TAG, "Update UI");
                    MainActivity.instance.update();
                }
            }
        });

        token.setActionCallback(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
                Log.d(TAG, "Subscribed to " + topic);
            }

            @Override
            public void onFailure(IMqttToken token, Throwable exception) {
                Log.d(TAG, "Failed to subscribe to " + topic);
                resubscribeLater(() -> subscribePin(device));
            }
        });
    }

    /**
     * Runs a failed subscription again after the reconnect period, so a broker that keeps refusing
     * it is not asked again at once.
     */
    private void resubscribeLater(Subscription subscription) {
        // The retry is posted to the main looper with a 5000 ms delay, so it runs on the UI
        // thread. An exception thrown by the call itself is printed and ends that chain, while an
        // asynchronous failure reaches onFailure and schedules another retry.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    subscription.subscribe();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 5000);
    }

    /**
     * Lets the retry lambdas call the subscribe methods, which throw Exception, something a
     * Runnable cannot declare.
     */
    private interface Subscription {
        void subscribe() throws Exception;
    }

    public void unsubscribe(final Device device) {
        if (!canCommunicate(device)) {
            Log.d(TAG_COMM, "Can't communicate with " + device.toString());
            return;
        }

        // Removes the State, Online, Error, Pin, PlanRead and SmartTime subscriptions for this
        // device.
        final String topic = getTopic(device) + topicState;
        final String topicOn = getTopic(device) + topicOnline;
        final String topicErr = getTopic(device) + topicError;
        final String topicPinRead = getTopic(device) + topicPin;
        Log.d(TAG_COMM, "Subscribe to " + topic + " for device " + device.toString());

        try {
            // The four topics built above get logging callbacks, while PlanRead and SmartTime are
            // dropped without one. An exception from any call skips the unsubscribes after it.
            IMqttToken token = client.unsubscribe(topic);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    Log.d(TAG_COMM, "Unsubscribed from " + topic);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    Log.d(TAG_COMM, "Failed to unsubscribe from " + topic);
                }
            });
            token = client.unsubscribe(topicOn);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    Log.d(TAG_COMM, "Unsubscribed from " + topicOn);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    Log.d(TAG_COMM, "Failed to unsubscribe from " + topicOn);
                }
            });
            token = client.unsubscribe(topicErr);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    Log.d(TAG_COMM, "Unsubscribed from " + topicErr);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    Log.d(TAG_COMM, "Failed to unsubscribe from " + topicErr);
                }
            });
            token = client.unsubscribe(topicPinRead);
            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    Log.d(TAG_COMM, "Unsubscribed from " + topicPinRead);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    Log.d(TAG_COMM, "Failed to unsubscribe from " + topicPinRead);
                }
            });
            client.unsubscribe(getTopic(device) + topicPlanRead);
            client.unsubscribe(getTopic(device) + topicSmartTime);
        } catch (Exception e) {
            Log.d(TAG_COMM, "Exception happaned ):");
            e.printStackTrace();
        }
    }

    protected String getServer() {
        return params.getProtocol() + "://mqtt.example:" + params.getPort();
    }

    /**
     * Works in seconds and accepts a difference in either direction. With the clock at 1000, a
     * timestamp of 950 gives 50 and true, and 1070 gives 70 and false. Exactly 60 gives false
     * because the test is strict.
     */
    public boolean timestampOK(long timestamp) {
        long now = System.currentTimeMillis() / 1000;
        Log.d("mqtt_timestamp", "my:" + now +
                "\nre:" + timestamp + "raz:" + (timestamp - now));
        long res = now - timestamp;
        if (res < 0)
            res = -res;
        Log.d("mqtt_timestamp", "Res is:" + res + " is true:" + (res < onlineTime));
        return res < onlineTime;
    }

    public MqttParams getParams() {
        return params;
    }


    /**
     * Started by its own constructor, so the bare new in the MqttCommunication constructor is
     * enough to run it. It loops while doWork is true and sleeps 5 seconds between passes.
     */
    public class MqttConnectThread extends Thread {
        boolean doWork = true;

        public MqttConnectThread() {
            start();
        }

        @Override
        public void run() {
            while (doWork) {
                if (client != null && client.isConnected()) {
                    Log.d(TAG_COMM, "Client is connected");
                } else {
                    Log.d(TAG_COMM, "Try to connect");
                    try {
                        // Exceptions from connect are caught so that one failed attempt does not
                        // end the loop.
                        connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    sleep(5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Logs once a second whether the client is connected, while doWork is true, and like the
     * connect thread it starts itself from its constructor.
     */
    public class MqttConnectCheck extends Thread {
        boolean doWork = true;

        public MqttConnectCheck() {
            start();
        }

        @Override
        public void run() {
            while (doWork) {
                if (client != null) {
                    Log.d(TAG_COMM, "Is connected:" + client.isConnected() + "\nToStr:" + client.toString());
                } else {
                    Log.d(TAG_COMM, "Client is null");
                }
                try {
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
