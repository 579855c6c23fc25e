package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): AlarmVibrationDurationCallback, written from its callers.
public interface AlarmVibrationDurationCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
