package com.evmero.protocol.util.thread;

// Stand-in for the Evmero ring SDK (com.evmero.protocol), written from the app's calls; not the vendor's code.
public final class ThreadPoolsUtil {
    private ThreadPoolsUtil() {}
    /** Work split in two: {@link #doBackground()} off the main thread, then {@link #onDo} on it with the result. */
    public abstract static class SmartCall {
        public abstract Object doBackground();
        public abstract void onDo(Object result);
    }
}
