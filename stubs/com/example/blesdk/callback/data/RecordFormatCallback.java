package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): RecordFormatCallback, written from its callers.
public interface RecordFormatCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
