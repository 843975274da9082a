/*
 * Static one-line helpers that each build a platform or JDK object or forward one call on an
 * MqttService, so callers reach those constructors and methods through plain static calls. The
 * methods share no state and need no call order. The overloads of m are told apart only by their
 * parameter types.
 */
package androidx.tracing;

import android.app.Notification;
import android.app.job.JobInfo;
import android.media.session.MediaSessionManager;
import android.net.Uri;

import info.mqtt.android.service.MqttService;

import java.nio.file.FileSystemException;
import java.nio.file.FileSystemLoopException;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ Notification.DecoratedMediaCustomViewStyle m() {
        return new Notification.DecoratedMediaCustomViewStyle();
    }

    /**
     * The flags value goes unchanged to the service's stopForeground.
     */
    public static /* synthetic */ void m(MqttService mqttService, int flags) {
        mqttService.stopForeground(flags);
    }

    public static /* synthetic */ JobInfo.TriggerContentUri m(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static /* synthetic */ MediaSessionManager.RemoteUserInfo m(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }

    public static /* synthetic */ FileSystemException m(String file) {
        return new FileSystemException(file);
    }

    /**
     * This cannot be another m overload because m(String) already takes the same single String
     * parameter, and Java cannot overload on return type alone.
     */
    public static /* synthetic */ FileSystemLoopException m_2(String file) {
        return new FileSystemLoopException(file);
    }

    // Empty outline stub.
    public static /* synthetic */ void m_3() {}

    // Empty outline stub.
    public static /* synthetic */ void m$1() {}

    // Empty outline stub.
    public static /* synthetic */ void m$2() {}
}
