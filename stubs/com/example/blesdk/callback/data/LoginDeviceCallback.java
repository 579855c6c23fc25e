package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): LoginDeviceCallback, written from its callers.
public interface LoginDeviceCallback extends com.example.blesdk.blering.DeviceDataCallback<Object> {
}
