package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MuslimCountSwitchCallback, written from its callers.
public interface MuslimCountSwitchCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
