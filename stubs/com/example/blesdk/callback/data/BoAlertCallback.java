package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BoAlertCallback, written from its callers.
public interface BoAlertCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.BoAlertBean> {
}
