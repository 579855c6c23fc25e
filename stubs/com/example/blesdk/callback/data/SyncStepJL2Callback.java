package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SyncStepJL2Callback, written from its callers.
public interface SyncStepJL2Callback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
