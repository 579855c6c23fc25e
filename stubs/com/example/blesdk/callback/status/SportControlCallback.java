package com.example.blesdk.callback.status;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SportControlCallback, written from its callers.
public interface SportControlCallback extends com.example.blesdk.blering.DeviceDataCallback<com.example.blesdk.bean.sync.NewSportBean> {
}
