package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): VideoHidCallback, written from its callers.
public interface VideoHidCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.VideoHidBean> {
}
