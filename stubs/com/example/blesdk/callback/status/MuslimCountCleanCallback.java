package com.example.blesdk.callback.status;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MuslimCountCleanCallback, written from its callers.
public interface MuslimCountCleanCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
