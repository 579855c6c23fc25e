package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): VibrationIntervalCallback, written from its callers.
public interface VibrationIntervalCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.VibrationIntervalBean> {
}
