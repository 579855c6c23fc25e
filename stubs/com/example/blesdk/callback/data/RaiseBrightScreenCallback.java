package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): RaiseBrightScreenCallback, written from its callers.
// The same reply as BrightCallback, under the name the app uses.
public interface RaiseBrightScreenCallback extends BrightCallback {
}
