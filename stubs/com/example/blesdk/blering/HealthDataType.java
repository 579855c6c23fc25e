package com.example.blesdk.blering;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): the realtime measurement channels opened by controlOpen.
public enum HealthDataType {
    HEART_RATE(1),
    BLOOD_PRESSURE(2),
    BLOOD_OXYGEN(3),
    TEMPERATURE(4),
    HRV(5),
    STRESS(6),
    BLOOD_SUGAR(7);

    private final int code;

    HealthDataType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static HealthDataType of(int code) {
        for (HealthDataType t : values()) {
            if (t.code == code) return t;
        }
        return null;
    }
}
