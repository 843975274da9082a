/*
 * Kitchen is saved as remote and reached through the broker, while Bathroom is found locally.
 * Network changes are faked through Robolectric's ConnectivityManager shadow: wifi replaces the
 * Wi-Fi network info and sends the connectivity broadcast. The registered network callbacks are
 * then fired by hand with a network that appears and is lost.
 */
package velvefen.sicc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import velvefen.sicc.device.Device;

/** Wi-Fi lost makes local devices remote, Wi-Fi back finds them again, and losing the network takes remote ones offline. */
public class ConnectivityTest extends AppRun {
    @Override
    protected void beforeStart() throws Exception {
        saveRemote("Kitchen", 0x44332211);
    }

    /**
     * Sets the Wi-Fi entry in the shadow before broadcasting, so a receiver reads the new state;
     * the short idle runs what it posts.
     */
    void wifi(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
    }

    @Test
    public void connectivityChanges() {
        waitForRow("Bathroom", 20000);
        // Waiting here means Kitchen's later offline state comes from the network loss, not from a
        // connection still being made.
        waitFor("Kitchen online through the broker", () -> Device.devices.getByName("Kitchen").isOnline(), 30000);
        Device bathroom = Device.devices.getByName("Bathroom");
        // Reported connected first, so the loss follows a connected state.
        wifi(true);
        wifi(false);
        // Right after the loss Bathroom is remote and offline, and its row must say Disconnected
        // within a second.
        assertTrue(bathroom.isRemote());
        assertFalse(bathroom.isOnline());
        waitForRow("Status: Disconnected", 1000);

        wifi(true);
        waitFor("Bathroom local again", () -> bathroom.isLocal() && bathroom.isOnline(), 3000);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(1);
        // Every registered callback sees the network appear and then vanish; afterwards only the
        // broker-reached Kitchen is offline, while local Bathroom stays online.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks())
            callback.onAvailable(network);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks())
            callback.onLost(network);
        assertFalse(Device.devices.getByName("Kitchen").isOnline());
        assertTrue(bathroom.isOnline());
    }
}
