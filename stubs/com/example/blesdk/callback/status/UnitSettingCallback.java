package com.example.blesdk.callback.status;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): UnitSettingCallback, written from its callers.
public interface UnitSettingCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
