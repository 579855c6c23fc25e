package com.example.blesdk.callback.status;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MuslimCountDebugCallback, written from its callers.
public interface MuslimCountDebugCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
