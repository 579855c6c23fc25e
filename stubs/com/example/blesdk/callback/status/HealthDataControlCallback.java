package com.example.blesdk.callback.status;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): HealthDataControlCallback, written from its callers.
public interface HealthDataControlCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
