package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): AlarmVibrationCallback, written from its callers.
public interface AlarmVibrationCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.AlarmVibrationBean> {
}
