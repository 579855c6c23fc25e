package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): CountReminderCallback, written from its callers.
public interface CountReminderCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.CountReminderBean> {
}
