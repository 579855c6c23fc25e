package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MuslimTimeDisplayModeCallback, written from its callers.
public interface MuslimTimeDisplayModeCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
