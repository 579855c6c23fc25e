package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): LogCallback, written from its callers.
public interface LogCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
