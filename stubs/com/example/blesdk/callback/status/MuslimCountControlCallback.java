package com.example.blesdk.callback.status;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MuslimCountControlCallback, written from its callers.
public interface MuslimCountControlCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
