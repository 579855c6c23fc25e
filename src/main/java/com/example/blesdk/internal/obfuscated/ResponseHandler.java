/*
 * Implementations take a typed value, a status byte with an int, or a failure id with a parameter,
 * and also expose their data callback and an int array of values.
 */
package com.example.blesdk.internal.obfuscated;

import com.example.blesdk.blering.BaseDataCallback;

/**
 * Callback interface for BLE response delivery.
 */
public interface ResponseHandler<T> {
    BaseDataCallback<T> getCallback();
    int[] getValues();
    void onValue(T value);
    void onResponse(byte status, int value);
    void onFail(int id, int param);
}
