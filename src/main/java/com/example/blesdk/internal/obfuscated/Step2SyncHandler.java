/*
 * Receives step history that is already in StepSyncBean form and hands it, unconverted, to every
 * HealthDataSyncCallback registered on the SyncManager. onSuccess only logs. Both onResult and
 * onFail log and then dispose of this handler through DHBleSdk.
 */
package com.example.blesdk.internal.obfuscated;

import android.util.Log;

import com.example.blesdk.DHBleSdk;
import com.example.blesdk.bean.sync.StepSyncBean;
import com.example.blesdk.callback.HealthDataSyncCallback;
import com.example.blesdk.callback.data.SyncStepJL2Callback;

import java.util.List;

public final class Step2SyncHandler implements SyncStepJL2Callback {

    public final SyncManager syncOwner;

    public Step2SyncHandler(SyncManager syncManager) {
        syncOwner = syncManager;
    }

    @Override
    public void onSuccess() {
        Log.e(syncOwner.tag,  "stepJL2Callback onSuccess");
    }

    @Override
    public void onResult(Object obj) {
        List<StepSyncBean> stepJL2SyncBeans = (List<StepSyncBean>) obj;
        Logger.log(Logger.level, new Object[]{syncOwner.tag, "步数杰里2同步成功 size " + (stepJL2SyncBeans != null ? stepJL2SyncBeans.size() : null)});
        // Disposal happens before delivery, so the callbacks run after this handler is released.
        DHBleSdk.INSTANCE.dispose(this);
        for (HealthDataSyncCallback callback : syncOwner.getCallbacks()) {
            // The raw result object is passed through as received, so a null result reaches the
            // callbacks as null.
            callback.onSyncStep(((List) obj));
        }
    }

    @Override
    public void onFail(int i) {
        Logger.log(Logger.level, new Object[]{syncOwner.tag, "步数杰里2同步失败[" + i + ']'});
        DHBleSdk.INSTANCE.dispose(this);
    }
}
