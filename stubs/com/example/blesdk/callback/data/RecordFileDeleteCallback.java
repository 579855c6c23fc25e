package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): RecordFileDeleteCallback, written from its callers.
public interface RecordFileDeleteCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
