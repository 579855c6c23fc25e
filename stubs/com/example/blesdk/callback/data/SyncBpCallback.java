package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SyncBpCallback, written from its callers.
public interface SyncBpCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
