package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SyncTempCallback, written from its callers.
public interface SyncTempCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
