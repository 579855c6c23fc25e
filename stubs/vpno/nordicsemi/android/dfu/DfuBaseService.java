package vpno.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// Stand-in for the Nordic DFU library as the ring vendor repackaged it (vpno.nordicsemi.android.dfu),
// written from the app's calls; not the library's code.
/**
 * The firmware-update service base. There is no radio to flash over, so a started service stops
 * itself at once; the app names its notification target through {@link #getNotificationTarget()}.
 */
public abstract class DfuBaseService extends Service {
    protected abstract Class<? extends Activity> getNotificationTarget();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
