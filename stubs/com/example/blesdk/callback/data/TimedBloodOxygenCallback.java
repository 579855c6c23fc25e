package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): TimedBloodOxygenCallback, written from its callers.
public interface TimedBloodOxygenCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
