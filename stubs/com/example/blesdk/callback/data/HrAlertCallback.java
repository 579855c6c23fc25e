package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): HrAlertCallback, written from its callers.
public interface HrAlertCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.HrAlertBean> {
}
