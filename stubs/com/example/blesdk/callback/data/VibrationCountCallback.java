package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): VibrationCountCallback, written from its callers.
public interface VibrationCountCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.BrightVibrationBean> {
}
