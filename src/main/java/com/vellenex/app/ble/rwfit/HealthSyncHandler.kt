/*
 * Satisfies the SDK's HealthDataSyncCallback contract with empty overrides for sync progress,
 * finish, error and each record type. Because the class is open, a subclass can override just the
 * callbacks it needs while the rest stay no-ops. It holds no state, so the order in which the SDK
 * calls these methods does not matter here.
 */
package com.vellenex.app.ble.rwfit

import com.example.blesdk.bean.sync.BloodOxySyncBean
import com.example.blesdk.bean.sync.BloodPressSyncBean
import com.example.blesdk.bean.sync.BloodSugarSyncBean
import com.example.blesdk.bean.sync.BodyTempSyncBean
import com.example.blesdk.bean.sync.BreatheSyncBean
import com.example.blesdk.bean.sync.HeartRateSyncBean
import com.example.blesdk.bean.sync.HrvSyncBean
import com.example.blesdk.bean.sync.MuslimCountSyncBean
import com.example.blesdk.bean.sync.PressureSyncBean
import com.example.blesdk.bean.sync.SleepSyncBean
import com.example.blesdk.bean.sync.StepSyncBean
import com.example.blesdk.callback.HealthDataSyncCallback

/**
 * Receives historical health sync callbacks from the watch.
 * All records and events are currently ignored.
 */
internal open class HealthSyncHandler : HealthDataSyncCallback {

    override fun onSyncProgress(progress: Int) {
    }

    /**
     * The record lists are nullable, so a subclass override must handle null as well as an empty
     * list.
     */
    override fun onSyncStep(data: MutableList<StepSyncBean>?) {
    }

    override fun onSyncBp(data: MutableList<BloodPressSyncBean>?) {
    }

    override fun onSyncHr(data: MutableList<HeartRateSyncBean>?) {
    }

    override fun onSyncSleep(data: MutableList<SleepSyncBean>?) {
    }

    override fun onSyncBloodSugar(data: MutableList<BloodSugarSyncBean>?) {
    }

    override fun onSyncHrv(data: MutableList<HrvSyncBean>?) {
    }

    /**
     * Finish and error change no state, so repeated or out-of-order calls have no effect here.
     */
    override fun onSyncFinish() {
    }

    override fun onSyncError(code: Int) {
    }

    override fun onSyncPressure(data: MutableList<PressureSyncBean>?) {
    }

    override fun onSyncBo(data: MutableList<BloodOxySyncBean>?) {
    }

    override fun onSyncBreath(data: MutableList<BreatheSyncBean>?) {
    }

    override fun onSyncTemp(data: MutableList<BodyTempSyncBean>?) {
    }

    /**
     * Like every record callback above, this one drops the list without reading it.
     */
    override fun onSyncMuslimCount(data: MutableList<MuslimCountSyncBean>?) {
    }
}
