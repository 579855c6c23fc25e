package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BoReminderCallback, written from its callers.
public interface BoReminderCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.BoReminderBean> {
}
