package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): SportGetControlCallback, written from its callers.
public interface SportGetControlCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
