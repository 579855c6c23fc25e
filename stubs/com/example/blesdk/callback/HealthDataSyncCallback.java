package com.example.blesdk.callback;

import com.example.blesdk.bean.sync.BloodOxySyncBean;
import com.example.blesdk.bean.sync.BloodPressSyncBean;
import com.example.blesdk.bean.sync.BloodSugarSyncBean;
import com.example.blesdk.bean.sync.BodyTempSyncBean;
import com.example.blesdk.bean.sync.BreatheSyncBean;
import com.example.blesdk.bean.sync.HeartRateSyncBean;
import com.example.blesdk.bean.sync.HrvSyncBean;
import com.example.blesdk.bean.sync.MuslimCountSyncBean;
import com.example.blesdk.bean.sync.PressureSyncBean;
import com.example.blesdk.bean.sync.SleepSyncBean;
import com.example.blesdk.bean.sync.StepSyncBean;

import java.util.List;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): the records of a health history sync.
public interface HealthDataSyncCallback {
    void onSyncProgress(int progress);

    void onSyncStep(List<StepSyncBean> data);

    void onSyncBp(List<BloodPressSyncBean> data);

    void onSyncHr(List<HeartRateSyncBean> data);

    void onSyncSleep(List<SleepSyncBean> data);

    void onSyncBloodSugar(List<BloodSugarSyncBean> data);

    void onSyncHrv(List<HrvSyncBean> data);

    void onSyncFinish();

    void onSyncError(int code);

    void onSyncPressure(List<PressureSyncBean> data);

    void onSyncBo(List<BloodOxySyncBean> data);

    void onSyncBreath(List<BreatheSyncBean> data);

    void onSyncTemp(List<BodyTempSyncBean> data);

    void onSyncMuslimCount(List<MuslimCountSyncBean> data);
}
