package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): FirmwareCallback, written from its callers.
public interface FirmwareCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.function.FirmVersionBean> {
}
