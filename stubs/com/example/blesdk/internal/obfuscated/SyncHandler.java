package com.example.blesdk.internal.obfuscated;

import android.os.Handler;
import android.os.Looper;

// Stand-in for a part of the RWFit SDK engine that the first commit lacks: the main-looper handler that
// paces a health sync (SyncManager posts each step and its timeout on it).
public final class SyncHandler extends Handler {
    public SyncHandler() {
        super(Looper.getMainLooper());
    }
}
