package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): ReminderSettingCallback, written from its callers.
public interface ReminderSettingCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.DrinkReminderBean> {
}
