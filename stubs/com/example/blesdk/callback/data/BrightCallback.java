package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BrightCallback, written from its callers.
public interface BrightCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.BrightScreenBean> {
}
