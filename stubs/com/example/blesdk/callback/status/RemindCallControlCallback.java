package com.example.blesdk.callback.status;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): RemindCallControlCallback, written from its callers.
public interface RemindCallControlCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
