package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): Sport3ResultCallback, written from its callers.
public interface Sport3ResultCallback extends com.example.blesdk.blering.DeviceDataCallback<java.util.List<com.example.blesdk.bean.sync.SportResultBean>> {
}
