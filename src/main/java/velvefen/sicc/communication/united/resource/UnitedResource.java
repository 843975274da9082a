package velvefen.sicc.communication.united.resource;

import android.util.Log;

import velvefen.sicc.communication.united.resource.boiler.BoilerResourceUpdate;
import velvefen.sicc.device.DevTypes;
import velvefen.sicc.device.Device;

public class UnitedResource {
    static final String TAG = "ResourceUpdateUnited";

    Device device;

    public UnitedResourceUpdate getResourceUpdate() {
        return resourceUpdate;
    }

    UnitedResourceUpdate resourceUpdate = null;

    // select type
    public UnitedResource(Device device) {
        this.device = device;
        // Only a boiler gets a worker. For any other type resourceUpdate stays
        // null, getResourceUpdate returns null and stop() does nothing.
        if (device.getConfiguration().getInfo().type == DevTypes.boiler) {
            resourceUpdate = new BoilerResourceUpdate(device);
        }

        if (resourceUpdate != null)
            resourceUpdate.start();
    }

    // kill thread & clean
    public void stop() {
        if (resourceUpdate == null) {
            return;
        }
        Log.d(TAG, "Stop resource update process");

        resourceUpdate.stopProcess();
        // Cleared before cleanResource so a second stop() returns early.
        resourceUpdate = null;
        device.cleanResource();
    }
}
