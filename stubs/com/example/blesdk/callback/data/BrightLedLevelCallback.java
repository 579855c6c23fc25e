package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BrightLedLevelCallback, written from its callers.
public interface BrightLedLevelCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.BrightScreenLedBean> {
}
