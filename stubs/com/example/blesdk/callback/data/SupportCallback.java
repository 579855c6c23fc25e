package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SupportCallback, written from its callers.
public interface SupportCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.SupportMenuBean> {
}
