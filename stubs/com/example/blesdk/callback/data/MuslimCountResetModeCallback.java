package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MuslimCountResetModeCallback, written from its callers.
public interface MuslimCountResetModeCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
