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
private class HealthSyncHandler : HealthDataSyncCallback {

    /**
     * The progress value is not stored, so nothing here can report how far a sync has gone.
     */
    override fun onSyncProgress(progress: Int) {
    }

    override fun onSyncStep(data: List<StepSyncBean>) {
    }

    override fun onSyncBp(data: List<BloodPressSyncBean>) {
    }

    override fun onSyncHr(data: List<HeartRateSyncBean>) {
    }

    override fun onSyncSleep(data: List<SleepSyncBean>) {
    }

    override fun onSyncBloodSugar(data: List<BloodSugarSyncBean>) {
    }

    override fun onSyncHrv(data: List<HrvSyncBean>) {
    }

    /**
     * No state changes on completion, and an error changes none either.
     */
    override fun onSyncFinish() {
    }

    /**
     * The error code is dropped, so to anything relying on this handler a failed sync looks the
     * same as one that finished.
     */
    override fun onSyncError(code: Int) {
    }

    override fun onSyncPressure(data: List<PressureSyncBean>) {
    }

    override fun onSyncBo(data: List<BloodOxySyncBean>) {
    }

    override fun onSyncBreath(data: List<BreatheSyncBean>) {
    }

    override fun onSyncTemp(data: List<BodyTempSyncBean>) {
    }

    override fun onSyncMuslimCount(data: List<MuslimCountSyncBean>) {
    }
}
