package com.example.blesdk.internal.obfuscated;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.blesdk.rwbaselibrary.HandlerCallback;

import java.lang.ref.WeakReference;

// Stand-in for a part of the RWFit SDK engine that the first commit lacks: a main-looper handler that
// delivers its messages to a weakly held HandlerCallback.
public final class WeakHandler<T extends HandlerCallback> extends Handler {
    private final WeakReference<T> target;

    public WeakHandler(T target) {
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        T t = target.get();
        if (t != null) {
            t.onMessage(msg);
        }
    }
}
