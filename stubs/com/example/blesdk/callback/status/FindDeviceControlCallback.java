package com.example.blesdk.callback.status;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): FindDeviceControlCallback, written from its callers.
public interface FindDeviceControlCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
