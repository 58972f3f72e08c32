package com.obnovio.sdk.utils.audioplayer;

import android.media.AudioTrack;
import android.util.Log;

import com.obnovio.sdk.utils.TaiYinUtils;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Plays a sound file of a record (PCM at TaiYinUtils.SAMPLE_RATE, 16 bit, mono; a 44-byte WAV
 * header is skipped) through AudioTrack on its own thread. seekTo sets where the next start
 * begins, as a fraction of the file.
 */
public class PCMPlayer {

    private final String path;
    private float from;
    private volatile Thread thread;

    public PCMPlayer(String path) {
        this.path = path;
    }

    public boolean isPlay() {
        Thread t = thread;
        return t != null && t.isAlive();
    }

    public void seekTo(float fraction) {
        from = fraction;
    }

    public void start() {
        final float start = from;
        from = 0;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                play(start);
            }
        });
        thread.start();
    }

    public void stop() {
        thread = null;
    }

    private void play(float start) {
        AudioTrack track = null;
        try (RandomAccessFile in = new RandomAccessFile(path, "r")) {
            byte[] buf = new byte[4096];
            int header = in.read(buf, 0, 4) == 4 && "RIFF".equals(new String(buf, 0, 4)) ? 44 : 0;
            long data = in.length() - header;
            in.seek(header + ((long) (data * start) & ~1L));
            track = TaiYinUtils.newTrack();
            track.play();
            int n;
            while (thread == Thread.currentThread() && (n = in.read(buf)) > 0) {
                track.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e("PCMPlayer", "play " + path, e);
        } finally {
            if (track != null) {
                track.stop();
                track.release();
            }
        }
    }
}
