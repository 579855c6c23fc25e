package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SensorRawDataCallback, written from its callers.
public interface SensorRawDataCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
