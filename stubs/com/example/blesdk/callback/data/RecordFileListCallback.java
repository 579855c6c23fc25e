package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): RecordFileListCallback, written from its callers.
public interface RecordFileListCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
