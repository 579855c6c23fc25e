package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): HealthDataBroCallback, written from its callers.
public interface HealthDataBroCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
