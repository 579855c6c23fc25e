package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): CallRemindCallback, written from its callers.
public interface CallRemindCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
