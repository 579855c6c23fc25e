package com.example.blesdk.callback.status;

import com.example.blesdk.blering.BaseAnswerCallback;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): the acknowledgement of one command.
public interface CustomStatusCallback extends BaseAnswerCallback {
    void onSuccess();

    void onFail(int errorCode);
}
