/*
 * Relays synced temperature records to every HealthDataSyncCallback held by the SyncManager,
 * unchanged. onSuccess does nothing. On failure this handler logs the code and disposes of itself
 * through DHBleSdk.
 */
package com.example.blesdk.internal.obfuscated;

import com.example.blesdk.DHBleSdk;
import com.example.blesdk.callback.HealthDataSyncCallback;
import com.example.blesdk.callback.data.SyncTempCallback;

import java.util.List;

public final class TempSyncHandler implements SyncTempCallback {

    public final SyncManager syncOwner;

    public TempSyncHandler(SyncManager syncManager) {
        syncOwner = syncManager;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onResult(Object obj) {
        // The list is not copied or converted, so each callback gets the same instance.
        List temps = (List) obj;
        Logger.log(Logger.level, new Object[]{syncOwner.tag, "体温同步成功"});
        for (HealthDataSyncCallback callback : syncOwner.getCallbacks()) {
            callback.onSyncTemp(temps);
        }
    }

    @Override
    public void onFail(int i) {
        Logger.log(Logger.level, new Object[]{syncOwner.tag, "体温同步失败[" + i + ']'});
        DHBleSdk.INSTANCE.dispose(this);
    }
}
