package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): FactoryTestCallback, written from its callers.
public interface FactoryTestCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
