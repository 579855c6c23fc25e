package com.example.blesdk.internal.obfuscated;

import android.util.Log;

// Stand-in for a part of the RWFit SDK engine that the first commit lacks: the engine's logger, written from
// its calls (d with a tag or the INSTANCE, log and write with a level); lines go to android.util.Log.
public final class Logger {
    public static final int DEBUG = Log.DEBUG;
    public static final int INFO = Log.INFO;
    public static final Logger INSTANCE = new Logger();
    /** Level used by the sync listeners. */
    public static int level = Log.DEBUG;
    /** Level used by the connection manager. */
    public static int defaultLevel = Log.DEBUG;

    private Logger() {
    }

    /** First part is the tag (the INSTANCE stands for the default tag "RWSDK"); the rest is the message. */
    public static void d(Object tag, Object... parts) {
        if (tag == INSTANCE && parts.length > 0) {
            Object[] rest = new Object[parts.length - 1];
            System.arraycopy(parts, 1, rest, 0, rest.length);
            emit(Log.DEBUG, String.valueOf(parts[0]), rest);
        } else {
            emit(Log.DEBUG, String.valueOf(tag), parts);
        }
    }

    /** parts[0] is the tag. */
    public static void log(int priority, Object... parts) {
        if (parts.length == 0) return;
        Object[] rest = new Object[parts.length - 1];
        System.arraycopy(parts, 1, rest, 0, rest.length);
        emit(priority, String.valueOf(parts[0]), rest);
    }

    public static void write(int priority, String tag, String message) {
        emit(priority, tag, new Object[]{message});
    }

    private static void emit(int priority, String tag, Object[] parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            sb.append(p);
        }
        Log.println(priority, tag, sb.toString());
    }
}
