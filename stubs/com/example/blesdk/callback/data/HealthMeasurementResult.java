package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): how a realtime measurement ended.
public class HealthMeasurementResult {
    private final boolean success;
    private final int errorCode;

    public HealthMeasurementResult(boolean success, int errorCode) {
        this.success = success;
        this.errorCode = errorCode;
    }

    public boolean isSuccess() { return success; }
    public int getErrorCode() { return errorCode; }
}
