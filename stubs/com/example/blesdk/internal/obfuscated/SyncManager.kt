// Stand-in for a part of the RWFit SDK engine that the first commit lacks: the owner of a health
// history sync, written from its listeners (HeartRateSyncListener, JLStepSyncHandler, ...), which
// read its TAG/tag, getCallbacks(), syncHandler and lazyInstance.
package com.example.blesdk.internal.obfuscated

import android.util.Log
import com.example.blesdk.DHBleSdk
import com.example.blesdk.bean.sync.SleepSyncBean
import com.example.blesdk.callback.HealthDataSyncCallback
import com.example.blesdk.callback.data.SyncSleepJLCallback
import com.example.blesdk.callback.data.SyncStepJL2Callback
import com.example.blesdk.callback.data.SyncStepJLCallback

class SyncManager private constructor() {

    @JvmField
    val TAG = "RWSync"

    @JvmField
    val tag = TAG

    @JvmField
    val syncHandler: Lazy<SyncHandler> = lazy { SyncHandler() }

    /** Callbacks of a full sync; cleared when it ends. */
    private val allCallbacks = mutableListOf<HealthDataSyncCallback>()

    /** Callbacks of a sync by type (today's steps); cleared when its reply arrives. */
    private val typeCallbacks = mutableListOf<HealthDataSyncCallback>()

    private var running = false

    /** Everyone who hears the records now arriving. */
    val callbacks: List<HealthDataSyncCallback>
        get() = (allCallbacks + typeCallbacks).distinct()

    /** Callers that asked while a sync ran: its earlier replies have passed them, so they get the next one. */
    private val nextCallbacks = mutableListOf<HealthDataSyncCallback>()

    /**
     * The device answers the requests in order, so the step history, whose listener reports the
     * end of the sync, is asked for last. A caller that asks while a sync runs waits for the next.
     */
    fun syncAll(callback: HealthDataSyncCallback) {
        if (running) {
            if (callback !in allCallbacks && callback !in nextCallbacks) nextCallbacks += callback
            return
        }
        if (!allCallbacks.contains(callback)) allCallbacks += callback
        running = true
        DHBleSdk.subscribeData(HeartRateSyncListener(this))
        DHBleSdk.subscribeData(BloodOxygenSyncListener(this))
        DHBleSdk.subscribeData(BloodPressureSyncListener(this))
        DHBleSdk.subscribeData(TempSyncHandler(this))
        DHBleSdk.subscribeData(HrvSyncListener(this))
        DHBleSdk.subscribeData(PressureSyncListener(this))
        DHBleSdk.subscribeData(BloodSugarSyncListener(this))
        DHBleSdk.subscribeData(SleepSyncListener(this))
        DHBleSdk.subscribeData(JLStepSyncHandler(this))
        DHBleSdk.subscribeExtra(SyncEndListener(this))
        val handler = syncHandler.value
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ onTimeout() }, SYNC_TIMEOUT_MS)
        for (id in SYNC_ORDER) {
            DHBleSdk.requestData(id)
        }
    }

    /** type 20 is today's steps, answered through Step2SyncHandler. */
    fun syncByType(type: Int, callback: HealthDataSyncCallback) {
        if (type != TYPE_TODAY_STEP) {
            Log.w(TAG, "sync type $type not served")
            callback.onSyncError(ERROR_TYPE)
            return
        }
        if (!typeCallbacks.contains(callback)) typeCallbacks += callback
        DHBleSdk.subscribeData(Step2SyncHandler(this))
        DHBleSdk.subscribeExtra(TypeEndListener(this))
        DHBleSdk.requestData(ID_TODAY_STEP)
    }

    /** Called when the step history (the last reply) arrived or failed. */
    internal fun endAll() {
        running = false
        syncHandler.value.removeCallbacksAndMessages(null)
        allCallbacks.clear()
        val next = nextCallbacks.toList()
        nextCallbacks.clear()
        if (next.isNotEmpty()) syncHandler.value.post { next.forEach(::syncAll) }
    }

    internal fun endByType() {
        typeCallbacks.clear()
    }

    /** A write that could not be sent ends the sync with that error. */
    internal fun fail(code: Int) {
        if (!running) return
        val targets = allCallbacks.toList()
        endAll()
        targets.forEach { it.onSyncError(code) }
    }

    private fun onTimeout() {
        if (!running) return
        Logger.log(Logger.level, tag, "同步超时")
        fail(ERROR_TIMEOUT)
    }

    /** Sleep records, which no listener of the engine takes. */
    class SleepSyncListener(private val manager: SyncManager) : SyncSleepJLCallback {
        override fun onSuccess() {}

        override fun onResult(data: Any?) {
            @Suppress("UNCHECKED_CAST")
            val list = data as? MutableList<SleepSyncBean>
            Logger.log(Logger.level, manager.tag, "睡眠同步成功 size " + list?.size)
            for (callback in manager.callbacks) {
                callback.onSyncSleep(list)
            }
        }

        override fun onFail(errorCode: Int) {
            Logger.log(Logger.level, manager.tag, "睡眠同步失败[$errorCode]")
            DHBleSdk.dispose(this)
        }
    }

    /** Heard after JLStepSyncHandler on the same reply: the full sync is over. */
    class SyncEndListener(private val manager: SyncManager) : SyncStepJLCallback {
        override fun onSuccess() {}
        override fun onResult(data: Any?) = manager.endAll()
        override fun onFail(errorCode: Int) = manager.endAll()
    }

    /** Heard after Step2SyncHandler on the same reply: the sync by type is over. */
    class TypeEndListener(private val manager: SyncManager) : SyncStepJL2Callback {
        override fun onSuccess() {}
        override fun onResult(data: Any?) = manager.endByType()
        override fun onFail(errorCode: Int) {
            val targets = manager.typeCallbacks.toList()
            manager.endByType()
            targets.forEach { it.onSyncError(errorCode) }
        }
    }

    companion object {
        @JvmField
        val lazyInstance: Lazy<SyncManager> = lazy { SyncManager() }

        const val TYPE_TODAY_STEP = 20
        const val ID_TODAY_STEP = 1306
        const val ERROR_TYPE = 2
        const val ERROR_TIMEOUT = 6
        private const val SYNC_TIMEOUT_MS = 60_000L

        /** Heart rate, SpO2, blood pressure, temperature, HRV, stress, blood sugar, sleep, steps. */
        val SYNC_ORDER = intArrayOf(1283, 1289, 1284, 1288, 1290, 1293, 1296, 1285, 1282)
    }
}
