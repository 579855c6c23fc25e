package com.example.blesdk.callback.status;

import com.example.blesdk.blering.BaseAnswerCallback;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): acknowledgements of any command, with its data id.
public interface CommonStatusCallback extends BaseAnswerCallback {
    void onSuccess(int id);

    void onFail(int id, int errorCode);
}
