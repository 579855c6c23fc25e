package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): TimedHeartRateCallback, written from its callers.
public interface TimedHeartRateCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
