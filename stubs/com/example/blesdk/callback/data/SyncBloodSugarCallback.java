package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SyncBloodSugarCallback, written from its callers.
public interface SyncBloodSugarCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
