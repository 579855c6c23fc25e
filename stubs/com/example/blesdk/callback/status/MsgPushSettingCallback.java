package com.example.blesdk.callback.status;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MsgPushSettingCallback, written from its callers.
public interface MsgPushSettingCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
