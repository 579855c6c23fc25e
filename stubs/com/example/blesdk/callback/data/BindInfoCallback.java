package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BindInfoCallback, written from its callers.
public interface BindInfoCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
