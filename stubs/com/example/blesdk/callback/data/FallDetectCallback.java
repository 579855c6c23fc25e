package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): FallDetectCallback, written from its callers.
public interface FallDetectCallback extends com.example.blesdk.blering.DeviceDataCallback<Boolean> {
}
