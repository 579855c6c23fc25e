package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): HrReminderCallback, written from its callers.
public interface HrReminderCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.HrReminderBean> {
}
