/*
 * Both public methods end in start(), which runs download() on a new thread and posts the outcome
 * to a main-Looper Handler. download() streams the response into the file in 8 KB chunks and posts
 * a percentage after each chunk when the length is known. All posts go through the same Handler,
 * so every progress call comes before success; any exception, including a non-200 reply, ends in
 * fail instead.
 */
package com.obnovio.sdk.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file on a worker thread; the listener is called on the main thread.
 */
public class DownLoadUtils {

    public interface Listener {
        void progress(int progress);

        void success(String path);

        void fail(String msg);
    }

    /**
     * Saves url into the app's cache as fileName plus the URL's extension.
     */
    public static void loadFile(Context context, String url, String fileName, Listener listener) {
        // The extension is everything from the URL's last '.', so fileName "doc" with a URL ending
        // "a.pdf" gives "doc.pdf" in the cache directory.
        start(url, new File(context.getCacheDir(), fileName + url.substring(url.lastIndexOf('.'))), listener);
    }

    /**
     * Saves an image into the gallery (the public Pictures directory) and says so.
     */
    public static void downloadImage(String url, Context context) {
        // The callbacks hold only the application context, so a pending download does not keep the
        // calling screen alive.
        final Context app = context.getApplicationContext();
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The file is named after the URL's last path segment.
        start(url, new File(dir, url.substring(url.lastIndexOf('/') + 1)), new Listener() {
            @Override
            public void progress(int progress) {
            }

            @Override
            public void success(String path) {
                // The scan lets the gallery list the new file.
                MediaScannerConnection.scanFile(app, new String[]{path}, null, null);
                ToastUtil.show(app, "图片已保存到相册");
            }

            @Override
            public void fail(String msg) {
                ToastUtil.show(app, "图片保存失败");
            }
        });
    }

    private static void start(final String url, final File file, final Listener listener) {
        // Created on the calling thread but bound to the main Looper, so callbacks reach the UI
        // thread whichever thread called.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // success is posted only after download() returns normally, when the file has
                    // been fully written and closed.
                    download(url, file, listener, main);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.success(file.getAbsolutePath());
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null exception message into "null", so the
                            // listener always gets a string.
                            listener.fail(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }

    private static void download(String url, File file, final Listener listener, Handler main) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            // A reply other than 200 becomes an exception carrying the status code and reaches
            // fail.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("服务器返回:" + conn.getResponseCode());
            }
            // -1 when the server sends no length; then the check below skips every progress post.
            int total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // done is a long so done * 100 cannot overflow: 4096 of 16384 bytes gives
                        // 25.
                        final int percent = (int) (done * 100 / total);
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.progress(percent);
                            }
                        });
                    }
                }
            } finally {
                // Both streams are closed even when a read or write fails; the connection is
                // released in the outer finally.
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
