package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SyncHrvCallback, written from its callers.
public interface SyncHrvCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
