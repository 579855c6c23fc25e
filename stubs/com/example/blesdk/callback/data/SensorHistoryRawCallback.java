package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SensorHistoryRawCallback, written from its callers.
public interface SensorHistoryRawCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
