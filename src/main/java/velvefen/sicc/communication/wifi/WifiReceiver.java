package velvefen.sicc.communication.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/** Receive events about wifi change */
public class WifiReceiver extends BroadcastReceiver {
    /** Listener instance, to pass wifi info changes */
    private WifiListener listener;

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        Log.d("wifi_receiver", "Received change");

        //Get network state of wifi
        ConnectivityManager conman = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the wifi network only, whichever network raised the broadcast, so hasWifi tracks
        // wifi alone.
        NetworkInfo netInfo = conman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo.isConnected())
            listener.manager.setHasWifi(true);
        else
            listener.manager.setHasWifi(false);
    }

    /** Constructor, set listener instance */
    public WifiReceiver(WifiListener aListener) {
        listener = aListener;
    }

    /**
     * Register the receiver with supplied context
     * @param aContext Context to register this receiver
     */
    public void register(Context aContext) {
        IntentFilter inFilter = new IntentFilter();

        // Fires on any connectivity change, not only wifi ones.
        inFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Priority only affects the order of ordered broadcasts.
        inFilter.setPriority(100);

        aContext.registerReceiver(this, inFilter);
    }

    /**
     * Unregister the receiver with supplied context
     * @param aContext Context to unregister this receiver
     */
    public void unregister(Context aContext) {
        // Must use the same context that was passed to register.
        aContext.unregisterReceiver(this);
    }

}
