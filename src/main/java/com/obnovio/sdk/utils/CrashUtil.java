/*
 * Installs one process-wide handler that logs an uncaught exception with its stack trace, then
 * passes it on to the handler that was the default before init.
 */
package com.obnovio.sdk.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was installed before.
 */
public class CrashUtil implements Thread.UncaughtExceptionHandler {
    private static final CrashUtil INSTANCE = new CrashUtil();
    private Thread.UncaughtExceptionHandler previous;

    public static CrashUtil getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Without this guard a second init would store this handler as previous and pass each
        // crash back to itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtils.e("crash in " + t.getName() + ": " + Log.getStackTraceString(e));
        // With no previous handler the crash is only logged.
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
