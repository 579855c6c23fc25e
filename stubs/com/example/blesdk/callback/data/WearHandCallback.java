package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): WearHandCallback, written from its callers.
public interface WearHandCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.RingWearHandBean> {
}
