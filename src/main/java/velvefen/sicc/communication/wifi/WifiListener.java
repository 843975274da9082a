package velvefen.sicc.communication.wifi;

import android.content.Context;
import android.util.Log;

import com.novoda.merlin.Connectable;
import com.novoda.merlin.Disconnectable;
import com.novoda.merlin.Merlin;

import velvefen.sicc.communication.CommunicationManager;
import velvefen.sicc.ui.MainActivity;

/** Class to handle wifi state */
public class WifiListener {
    /**
     * Each initialize() call replaces this. getInstance() builds one from the activity's
     * application context if none exists.
     */
    static WifiListener instance;

    /** Wifi manager, to determine wifi state */
    CommunicationManager manager;
    /** Merlin library instance to listen to net states */
    Merlin merlin;
    /** Wifi Receiver to get wifi change events */
    WifiReceiver receiver = null;

    /** Init Listener  */
    public static WifiListener initialize(Context aContext) {
        instance = new WifiListener(aContext);
        return instance;
    }

    /** Get instance */
    public static WifiListener getInstance() {
        if(instance == null) {
            // Requires MainActivity.instance to be set.
            instance = new WifiListener(MainActivity.instance.getApplicationContext());
        }

        return instance;
    }

    /** Constructor */
    private WifiListener(Context aContext) {
        init(aContext);
    }

    /** Init function */
    void init(Context aContext) {
        manager = new CommunicationManager();

        //Init merlin
        merlin = new Merlin.Builder().withAllCallbacks().build(aContext);
        // Merlin reports general network reachability and the receiver reports wifi alone; each
        // sets its own flag on manager.
        merlin.registerConnectable(new Connectable() {
            @Override
            public void onConnect() {
                manager.setHasNet(true);
            }
        });
        merlin.registerDisconnectable(new Disconnectable() {
            @Override
            public void onDisconnect() {
                manager.setHasNet(false);
            }
        });

        //Init Receiver
        receiver = new WifiReceiver(this);
    }

    /**
     * Function to send on resume, register both, Merlin and Broadcast
     * @param aContext Activity to receive broadcast events
     */
    public void onResume(Context aContext) {
        Log.d("wifi_listener", "On resume");
        merlin.bind();

        if(receiver == null)
            receiver = new WifiReceiver(this);

        // Every onResume must be paired with onPause on the same context. Android rejects
        // unregistering a receiver that the context does not hold.
        receiver.register(aContext);
    }

    /**
     * Function to send on pause, unregister both, Merlin and Broadcast
     * @param aContext Same as resume
     */
    public void onPause(Context aContext) {
        Log.d("wifi_listener", "On pause");
        merlin.unbind();

        if(receiver != null)
            receiver.unregister(aContext);
    }
}
