package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SyncStepJLCallback, written from its callers.
public interface SyncStepJLCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
