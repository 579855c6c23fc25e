package com.example.blesdk.blering;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): a subscription for one kind of device data; onSuccess answers a
// command's acknowledgement, onResult the data, onFail an error code.
public interface DeviceDataCallback<T> extends BaseDataCallback<T> {
    void onSuccess();

    void onFail(int errorCode);

    void onResult(T data);
}
