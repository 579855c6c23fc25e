package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): TimedBloodPressureCallback, written from its callers.
public interface TimedBloodPressureCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
