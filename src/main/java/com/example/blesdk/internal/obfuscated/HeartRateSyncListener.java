/*
 * Forwards a heart-rate result list to every callback from manager.getCallbacks through onSyncHr;
 * on failure it disposes this listener through the SDK instance without notifying those callbacks.
 */
package com.example.blesdk.internal.obfuscated;

import android.util.Log;

import com.example.blesdk.DHBleSdk;
import com.example.blesdk.callback.HealthDataSyncCallback;
import com.example.blesdk.callback.data.SyncHeartRateCallback;

import java.util.List;

import kotlin.Lazy;

/**
 * 心率数据同步监听器
 * <p>
 * 负责处理心率数据同步完成后的回调事件，并通知应用层注册的回调接口
 */
public final class HeartRateSyncListener implements SyncHeartRateCallback {
    /**
     * 持有SyncManager的引用，用于访问TAG和回调列表
     */
    public final SyncManager manager;

    /**
     * 构造函数
     *
     * @param manager 同步管理器实例
     */
    public HeartRateSyncListener(SyncManager manager) {
        this.manager = manager;
    }

    /**
     * 心率同步失败回调
     *
     * @param errorCode 错误码
     */
    @Override
    public void onFail(final int errorCode) {
        Logger.d(Logger.INSTANCE, new Object[]{manager.TAG, "心率同步失败[" + errorCode + "]"});
        // Besides the Logger call, disposal is the only failure handling; registered callbacks
        // hear nothing.
        DHBleSdk.INSTANCE.dispose(this);
    }

    /**
     * 心率同步成功回调
     *
     * @param result 心率数据列表
     */
    @Override
    public void onResult(final Object result) {
        // A non-List result throws ClassCastException; null reaches the callbacks as null.
        List list = (List) result;
        // Writes the size, or null for a null list, at error level through android.util.Log
        // instead of Logger.
        Log.e("RWSDK", "onResult hr " + (list != null ? list.size() : null));
        Lazy<SyncManager> lazyInstance = SyncManager.lazyInstance;
        // Each registered callback receives the same list reference, in getCallbacks order.
        for (HealthDataSyncCallback healthDataSyncCallback : manager.getCallbacks()) {
            healthDataSyncCallback.onSyncHr(list);
        }
    }

    /**
     * Empty; only onResult and onFail act.
     */
    @Override
    public void onSuccess() {
    }
}
