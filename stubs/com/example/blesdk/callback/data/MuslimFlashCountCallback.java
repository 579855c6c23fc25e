package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): MuslimFlashCountCallback, written from its callers.
public interface MuslimFlashCountCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
