package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): FactoryInCallback, written from its callers.
public interface FactoryInCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.FactoryInBean> {
}
