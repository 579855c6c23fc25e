package com.example.blesdk.blering;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): a callback that hears only acknowledgements.
public interface BaseAnswerCallback extends BaseDataCallback<Object> {
}
