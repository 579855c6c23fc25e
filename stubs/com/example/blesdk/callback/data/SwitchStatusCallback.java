package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SwitchStatusCallback, written from its callers.
public interface SwitchStatusCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
