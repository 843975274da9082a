// Stand-in for info.mqtt.android.service (served by no registry here): the Android service whose
// stopForeground(int) the app's outline class calls. MqttAndroidClient here needs no service.
package info.mqtt.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MqttService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
