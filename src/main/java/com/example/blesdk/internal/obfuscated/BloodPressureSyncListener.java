/*
 * Forwards a blood-pressure result list to every callback from manager.getCallbacks through
 * onSyncBp; on failure it disposes this listener through the SDK instance without notifying those
 * callbacks.
 */
package com.example.blesdk.internal.obfuscated;

import com.example.blesdk.DHBleSdk;
import com.example.blesdk.callback.HealthDataSyncCallback;
import com.example.blesdk.callback.data.SyncBpCallback;

import java.util.List;

/**
 * 血压数据同步监听器
 * 负责处理血压数据的同步回调，并通知上层的HealthDataSyncCallback
 */
public final class BloodPressureSyncListener implements SyncBpCallback {

    /**
     * 持有SyncManager的引用，用于访问TAG和回调列表
     */
    public final SyncManager manager;

    /**
     * 构造函数
     *
     * @param manager 同步管理器实例
     */
    public BloodPressureSyncListener(SyncManager manager) {
        this.manager = manager;
    }

    /**
     * 血压同步失败回调
     *
     * @param errorCode 错误码
     */
    @Override
    public void onFail(final int errorCode) {
        Logger.d(Logger.INSTANCE, new Object[]{manager.TAG, "血压同步失败[" + errorCode + "]"});
        // Besides the Logger call, disposal is the only failure handling; no
        // HealthDataSyncCallback is told.
        DHBleSdk.INSTANCE.dispose(this);
    }

    /**
     * 血压同步成功回调
     *
     * @param result 血压数据列表
     */
    @Override
    public void onResult(final Object result) {
        // A non-List result throws ClassCastException at this cast; null is passed on unchanged
        // and counted as null in the message.
        List list = (List) result;
        Logger.d(Logger.INSTANCE, new Object[]{manager.TAG, "血压同步成功 " + (list != null ? list.size() : null)});
        // Each registered callback gets the same list reference, in getCallbacks order.
        for (HealthDataSyncCallback healthDataSyncCallback : manager.getCallbacks()) {
            healthDataSyncCallback.onSyncBp(list);
        }
    }

    /**
     * Empty; only onResult and onFail act.
     */
    @Override
    public void onSuccess() {
    }
}
