package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): TimedBodyTemperatureCallback, written from its callers.
public interface TimedBodyTemperatureCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
