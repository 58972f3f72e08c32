/*
 * Wraps a main-Looper Handler in an Executor and turns it into an RxJava 1 Scheduler with
 * Schedulers.from, so observeOn(mainThread()) delivers on the UI thread.
 */
package com.obnovio.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import rx.Scheduler;
import rx.schedulers.Schedulers;

/**
 * RxJava 1 scheduler that runs work on the main Looper.
 */
public class AndroidScheduler {

    /**
     * Each call builds a new Handler and a new Scheduler.
     */
    public static Scheduler mainThread() {
        final Handler main = new Handler(Looper.getMainLooper());
        return Schedulers.from(new Executor() {
            @Override
            public void execute(Runnable command) {
                main.post(command);
            }
        });
    }
}
