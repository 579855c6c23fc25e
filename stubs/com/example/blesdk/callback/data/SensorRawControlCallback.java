package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SensorRawControlCallback, written from its callers.
public interface SensorRawControlCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
