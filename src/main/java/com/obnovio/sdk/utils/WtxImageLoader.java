/*
 * Keeps one shared loader. Each URL request tags the view with its URL, downloads on a new thread
 * and posts the decoded bitmap back to the main thread. The bitmap is applied only when the tag
 * still matches.
 */
package com.obnovio.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image URL into an ImageView on a worker thread; the placeholder shows meanwhile and
 * stays if the load fails.
 */
public class WtxImageLoader {
    private static final WtxImageLoader INSTANCE = new WtxImageLoader();

    public static WtxImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(Context context, String url, ImageView imageView) {
        // Passes no placeholder, so the view keeps its current image until the download ends.
        displayImage(context, url, imageView, 0);
    }

    public void displayImage(Context context, int resId, ImageView imageView, int placeholderRes) {
        // Clearing the tag makes any pending URL load for this view drop its result.
        imageView.setTag(null);
        imageView.setImageResource(resId);
    }

    public void displayImage(Context context, final String url, final ImageView imageView, int placeholderRes) {
        // The tag marks the latest request, so an older load that ends later is dropped.
        imageView.setTag(url);
        // 0 means no placeholder.
        if (placeholderRes != 0) {
            imageView.setImageResource(placeholderRes);
        }
        // The tag is already set, so older pending loads are dropped even though nothing is
        // fetched.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        // Each request starts its own thread; there is no cache, so the same URL is downloaded
        // again each time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The bitmap is null when the download or decoding failed; the view then
                        // keeps whatever it shows.
                        if (bitmap != null && url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Each of these limits is 15 s, so a stalled connect or read fails rather than
            // blocking the thread indefinitely.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // The nested finally blocks close the stream and then disconnect, even when decoding
            // throws.
            try {
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            // Any failure, such as a bad URL, an HTTP error or a timeout, is logged and turned
            // into a null bitmap.
            LogUtils.e("image " + url + ": " + e);
            return null;
        }
    }
}
