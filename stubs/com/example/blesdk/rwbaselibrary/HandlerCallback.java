package com.example.blesdk.rwbaselibrary;

import android.os.Message;

// Stand-in for the RWFit SDK (com.example.blesdk, not served): what a WeakHandler delivers its messages to.
public interface HandlerCallback {
    void onMessage(Message message);
}
