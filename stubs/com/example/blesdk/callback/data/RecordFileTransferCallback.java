package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): RecordFileTransferCallback, written from its callers.
public interface RecordFileTransferCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
