package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): TimedHrvCallback, written from its callers.
public interface TimedHrvCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
