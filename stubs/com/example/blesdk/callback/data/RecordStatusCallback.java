package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): RecordStatusCallback, written from its callers.
public interface RecordStatusCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
