package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): TakePhotoCallback, written from its callers.
public interface TakePhotoCallback extends com.example.blesdk.blering.DeviceDataCallback<Integer> {
}
