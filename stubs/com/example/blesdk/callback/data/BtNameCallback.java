package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BtNameCallback, written from its callers.
public interface BtNameCallback extends com.example.blesdk.blering.DeviceDataCallback<String> {
}
