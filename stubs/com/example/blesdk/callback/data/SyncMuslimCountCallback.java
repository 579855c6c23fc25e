package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SyncMuslimCountCallback, written from its callers.
public interface SyncMuslimCountCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
