package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): CountReminderIntervalCallback, written from its callers.
public interface CountReminderIntervalCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
