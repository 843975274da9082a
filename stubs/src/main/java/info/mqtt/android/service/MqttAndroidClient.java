// Stand-in for info.mqtt.android.service (served by no registry here): the members the app calls,
// handing on to Eclipse Paho's MqttAsyncClient.
package info.mqtt.android.service;

import android.content.Context;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class MqttAndroidClient {
    private final MqttAsyncClient client;

    /**
     * This stub ignores the context and talks to the broker through Paho's MqttAsyncClient in this
     * process, unlike the library's client, which uses the context to bind to its Android
     * MqttService.
     */
    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        try {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence());
        } catch (MqttException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public IMqttToken connect(MqttConnectOptions options) throws MqttException {
        Token token = new Token();
        client.connect(options, null, token.listener());
        return token;
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void setCallback(MqttCallback callback) {
        client.setCallback(callback);
    }

    public IMqttToken subscribe(String topic, int qos, IMqttMessageListener listener) throws MqttException {
        Token token = new Token();
        client.subscribe(topic, qos, null, token.listener(), listener);
        return token;
    }

    public IMqttToken unsubscribe(String topic) throws MqttException {
        Token token = new Token();
        client.unsubscribe(topic, null, token.listener());
        return token;
    }

    public IMqttDeliveryToken publish(String topic, MqttMessage message) throws MqttException {
        return client.publish(topic, message);
    }

    /** A token whose action callback may be set after the call returned, as the app sets it. */
    static class Token extends MqttToken {
        private boolean done;
        private Throwable failure;

        Token() {
            super("MqttAndroidClient");
        }

        /**
         * Paho's MqttToken only stores the listener, so a listener set after the action has
         * finished is never called; this token calls it at once with the stored result.
         */
        @Override
        public void setActionCallback(IMqttActionListener callback) {
            boolean fire;
            synchronized (this) {
                super.setActionCallback(callback);
                fire = done;
            }
            if (fire)
                fire(callback);
        }

        IMqttActionListener listener() {
            return new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    complete(null);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    complete(exception);
                }
            };
        }

        private void complete(Throwable failure) {
            IMqttActionListener callback;
            synchronized (this) {
                this.failure = failure;
                done = true;
                callback = getActionCallback();
            }
            if (callback != null)
                fire(callback);
        }

        private void fire(IMqttActionListener callback) {
            if (failure == null)
                callback.onSuccess(this);
            else
                callback.onFailure(this, failure);
        }
    }

    /** A TLS socket factory that trusts the certificates of the BKS trust store in the stream. */
    public SSLSocketFactory getSSLSocketFactory(InputStream keyStore, String password) throws MqttSecurityException {
        try {
            KeyStore store = KeyStore.getInstance("BKS", new BouncyCastleProvider());
            store.load(keyStore, password.toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            return context.getSocketFactory();
        } catch (Exception e) {
            throw new MqttSecurityException(e);
        }
    }
}
