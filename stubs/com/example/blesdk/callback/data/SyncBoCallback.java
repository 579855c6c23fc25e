package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SyncBoCallback, written from its callers.
public interface SyncBoCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
