package com.example.blesdk.callback.data;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): BrightScreenTimeCallback, written from its callers.
// The same reply as BrightTimeCallback, under the name the app uses.
public interface BrightScreenTimeCallback extends BrightTimeCallback {
}
