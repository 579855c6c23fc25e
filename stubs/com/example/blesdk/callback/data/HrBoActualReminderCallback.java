package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): HrBoActualReminderCallback, written from its callers.
public interface HrBoActualReminderCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
