package com.example.blesdk.callback.status;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MusicPushSettingCallback, written from its callers.
public interface MusicPushSettingCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
