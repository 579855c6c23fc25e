package com.example.blesdk.blering;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): the timed health monitors; dataId is the id of the monitor's
// setting (the ids of the Timed*Callback types).
public enum HealthMonitorType {
    HEART_RATE(534),
    BODY_TEMPERATURE(539),
    BLOOD_OXYGEN(549),
    HRV(618),
    STRESS(619),
    BLOOD_SUGAR(622),
    BLOOD_PRESSURE(636);

    public final int dataId;

    HealthMonitorType(int dataId) {
        this.dataId = dataId;
    }
}
