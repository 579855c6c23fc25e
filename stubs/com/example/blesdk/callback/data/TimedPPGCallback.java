package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): TimedPPGCallback, written from its callers.
public interface TimedPPGCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
