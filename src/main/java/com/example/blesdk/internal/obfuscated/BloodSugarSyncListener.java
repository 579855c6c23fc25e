/*
 * Forwards a blood-sugar result list to every callback from manager.getCallbacks through
 * onSyncBloodSugar; on failure it disposes this listener through the SDK instance without
 * notifying those callbacks.
 */
package com.example.blesdk.internal.obfuscated;

import com.example.blesdk.DHBleSdk;
import com.example.blesdk.callback.HealthDataSyncCallback;
import com.example.blesdk.callback.data.SyncBloodSugarCallback;

import java.util.List;

/**
 * 血糖数据同步监听器
 * <p>
 * 负责处理血糖数据同步完成后的回调事件，并通知应用层注册的回调接口
 */
public final class BloodSugarSyncListener implements SyncBloodSugarCallback {

    /**
     * 持有SyncManager的引用，用于访问TAG和回调列表
     */
    public final SyncManager manager;

    /**
     * 构造函数
     *
     * @param manager 同步管理器实例
     */
    public BloodSugarSyncListener(SyncManager manager) {
        this.manager = manager;
    }

    /**
     * 血糖同步失败回调
     *
     * @param errorCode 错误码
     */
    @Override
    public void onFail(final int errorCode) {
        Logger.d(Logger.INSTANCE, new Object[]{manager.TAG, "血糖同步失败[" + errorCode + "]"});
        // Besides the Logger call, disposal is all that failure triggers; registered callbacks are
        // not told.
        DHBleSdk.INSTANCE.dispose(this);
    }

    /**
     * 血糖同步成功回调
     *
     * @param result 血糖数据列表
     */
    @Override
    public void onResult(final Object result) {
        // A non-List result throws ClassCastException here; null passes on as null, and the
        // message carries no size.
        List list = (List) result;
        Logger.d(Logger.INSTANCE, new Object[]{manager.TAG, "血糖同步成功"});
        // All registered callbacks share the same list reference, in getCallbacks order.
        for (HealthDataSyncCallback healthDataSyncCallback : manager.getCallbacks()) {
            healthDataSyncCallback.onSyncBloodSugar(list);
        }
    }

    /**
     * Empty; only onResult and onFail act.
     */
    @Override
    public void onSuccess() {
    }
}
