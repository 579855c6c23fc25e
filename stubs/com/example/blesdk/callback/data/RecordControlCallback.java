package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): RecordControlCallback, written from its callers.
public interface RecordControlCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
