package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SportDataPushCallback, written from its callers.
public interface SportDataPushCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.sync.SportDataPushBean> {
}
