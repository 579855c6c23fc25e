package com.example.blesdk.internal.obfuscated;

import com.example.blesdk.blering.DeviceDataCallback;

// Stand-in for a part of the RWFit SDK engine that the first commit lacks: callback wrappers of DHBleSdk.
public final class DataCallbacks {
    private DataCallbacks() {
    }

    /**
     * Binds a callback to one data id, for replies whose id depends on the request (a health
     * monitor type, the sedentary or the drink reminder) or whose callback type is not in
     * DeviceDataDispatcher's table.
     */
    public static class SingleIdCallback<T> implements DeviceDataCallback<T> {
        public final int dataId;
        public final DeviceDataCallback<T> inner;

        public SingleIdCallback(int dataId, DeviceDataCallback<T> inner) {
            this.dataId = dataId;
            this.inner = inner;
        }

        @Override
        public void onSuccess() {
            inner.onSuccess();
        }

        @Override
        public void onFail(int errorCode) {
            inner.onFail(errorCode);
        }

        @Override
        public void onResult(T data) {
            inner.onResult(data);
        }
    }
}
