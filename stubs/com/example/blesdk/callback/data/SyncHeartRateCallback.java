package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SyncHeartRateCallback, written from its callers.
public interface SyncHeartRateCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
