package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): DateFormatCallback, written from its callers.
public interface DateFormatCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
