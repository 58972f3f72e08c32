package com.obnovio.sdk.net;

import android.os.Handler;
import android.os.Looper;

/**
 * A small async runner: execute() calls onPreExecute on the caller's thread, doInBackground on a
 * new worker thread, then posts onPostExecute to the main thread. Results travel through the
 * subclass's own Handler, so nothing is passed between the steps.
 */
public abstract class MyAsyncTask {

    public abstract void onPreExecute();

    public abstract void doInBackground();

    public abstract void onPostExecute();

    public void execute() {
        onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInBackground();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute();
                    }
                });
            }
        }).start();
    }
}
