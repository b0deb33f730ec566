package callara.client.android.petstar.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started for a few seconds when the system reports memory pressure while the app is in the
 * background: a process with a running service ranks above a cached one, so it is less likely to
 * be killed. The service itself does no work.
 */
public class LowMemoryService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
