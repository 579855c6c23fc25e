package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MuslimGoalCallback, written from its callers.
public interface MuslimGoalCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
