package com.example.blesdk.callback.status;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): DeviceControlCallback, written from its callers.
public interface DeviceControlCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
