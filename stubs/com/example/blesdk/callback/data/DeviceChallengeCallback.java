package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): DeviceChallengeCallback, written from its callers.
public interface DeviceChallengeCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
