package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): ScreenStatusCallback, written from its callers.
public interface ScreenStatusCallback extends com.example.blesdk.blering.DeviceDataCallback<Boolean> {
}
