package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SyncSleepJLCallback, written from its callers.
public interface SyncSleepJLCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
