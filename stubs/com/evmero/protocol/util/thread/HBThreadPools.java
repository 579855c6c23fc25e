package com.evmero.protocol.util.thread;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
/** The SDK's worker pool and main-thread poster. */
public final class HBThreadPools {
    private static final HBThreadPools INSTANCE = new HBThreadPools();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Handler main = new Handler(Looper.getMainLooper());
    private HBThreadPools() {}
    public static HBThreadPools getInstance() { return INSTANCE; }
    public void execute(Runnable task) { pool.execute(task); }
    public void postOnUIThread(Runnable task) { main.post(task); }
    public void executeWitSmartCall(final ThreadPoolsUtil.SmartCall call) {
        pool.execute(() -> {
            final Object result = call.doBackground();
            main.post(() -> call.onDo(result));
        });
    }
}
