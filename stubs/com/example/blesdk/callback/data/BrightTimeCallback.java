package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BrightTimeCallback, written from its callers.
public interface BrightTimeCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.BrightScreenTimeBean> {
}
