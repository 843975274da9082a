// Stand-in for com.novoda.merlin (served by no registry here): the members WifiListener calls.
// While bound it reports the platform's default network coming and going, as ConnectivityManager
// tells it.
package com.novoda.merlin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.util.ArrayList;
import java.util.List;

public class Merlin {
    private final ConnectivityManager connectivityManager;
    private final List<Connectable> connectables = new ArrayList<>();
    private final List<Disconnectable> disconnectables = new ArrayList<>();
    private ConnectivityManager.NetworkCallback callback;

    Merlin(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void registerConnectable(Connectable connectable) {
        connectables.add(connectable);
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        disconnectables.add(disconnectable);
    }

    public void bind() {
        if (callback != null)
            return;
        callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                for (Connectable connectable : new ArrayList<>(connectables))
                    connectable.onConnect();
            }

            @Override
            public void onLost(Network network) {
                for (Disconnectable disconnectable : new ArrayList<>(disconnectables))
                    disconnectable.onDisconnect();
            }
        };
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    public void unbind() {
        if (callback == null)
            return;
        connectivityManager.unregisterNetworkCallback(callback);
        callback = null;
    }

    public static class Builder {
        /**
         * This stub returns the builder unchanged, and registering connectables and
         * disconnectables works without calling it, unlike Merlin, whose builder uses it to enable
         * its connectable, disconnectable and bindable callbacks.
         */
        public Builder withAllCallbacks() {
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin(context);
        }
    }
}
