package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): TimedStressCallback, written from its callers.
public interface TimedStressCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
