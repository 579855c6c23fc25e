package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): TimedBloodSugarCallback, written from its callers.
public interface TimedBloodSugarCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
