package com.example.blesdk.callback;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): progress of a firmware file transfer.
public interface OnFileTransferCallback {
    /** progress runs from 0 to 1. */
    void onProgress(float progress);

    void onFinish();

    void onFail(int errorCode);
}
