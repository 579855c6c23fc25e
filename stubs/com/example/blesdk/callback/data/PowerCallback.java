package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): PowerCallback, written from its callers.
public interface PowerCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.PowerBean> {
}
