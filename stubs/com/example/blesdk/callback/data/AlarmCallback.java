package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): AlarmCallback, written from its callers.
public interface AlarmCallback extends com.example.blesdk.blering.DeviceDataCallback<java.util.List<com.example.blesdk.bean.function.AlarmRemainderBean>> {
}
