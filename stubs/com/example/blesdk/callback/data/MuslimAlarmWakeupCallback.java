package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MuslimAlarmWakeupCallback, written from its callers.
public interface MuslimAlarmWakeupCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
