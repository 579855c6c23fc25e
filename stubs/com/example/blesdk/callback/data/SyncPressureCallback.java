package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SyncPressureCallback, written from its callers.
public interface SyncPressureCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
