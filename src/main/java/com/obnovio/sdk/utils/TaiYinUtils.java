/*
 * A single shared instance owns the open WAV file and the live AudioTrack. start installs
 * ParseData.soundCallback, whose chunks go through write into the file and, when present, the
 * track. save detaches the callback, releases the track and fills in the header. The methods that
 * touch the file and track are synchronized on the instance, so a chunk is never written during
 * save. playVoice must come after start, because start calls save, and save releases any track.
 */
package com.obnovio.sdk.utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import cn.cwkj.bluetooth.parse.ParseData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The fetal-heart sound of a monitoring run: start opens the run's WAV file and records the
 * doppler's sound into it, playVoice also plays it live, save ends the recording.
 */
public class TaiYinUtils {

    /** The doppler's sound: PCM, 16 bit, mono, at this rate. */
    public static final int SAMPLE_RATE = 8000;
    private static TaiYinUtils instance;
    private Context context;
    private RandomAccessFile file;
    private AudioTrack track;

    public static synchronized TaiYinUtils getInstance(Context context) {
        if (instance == null) {
            instance = new TaiYinUtils();
        }
        // The instance is refreshed on every call and always holds the application context, never
        // an activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /** The sound file of the run that starts at startTime. */
    public String voicePath(String startTime) {
        // The file lives in the app's internal files dir under "taiyin"; for example, startTime
        // "X" gives ".../taiyin/X.wav". The folder is created when missing.
        File dir = new File(context.getFilesDir(), "taiyin");
        dir.mkdirs();
        return new File(dir, startTime + ".wav").getPath();
    }

    public synchronized void start(Context context, String startTime) {
        // Finishes any previous run first, so its header is written before the file field is
        // replaced.
        save();
        this.context = context.getApplicationContext();
        try {
            file = new RandomAccessFile(voicePath(startTime), "rw");
            // Truncates a file left by an earlier run with the same startTime. The 44 zero bytes
            // then reserve the header that save fills in.
            file.setLength(0);
            file.write(new byte[44]);
        } catch (IOException e) {
            Log.e("TaiYinUtils", "start", e);
            // On failure no callback is installed, so nothing is recorded or played for this run.
            file = null;
            return;
        }
        // Replaces any callback set earlier; only this instance's write receives the doppler's
        // chunks.
        ParseData.soundCallback = new ParseData.SoundCallback() {
            @Override
            public void onSound(byte[] pcm) {
                write(pcm);
            }
        };
    }

    public synchronized void playVoice() {
        // A second call while a track exists does nothing; the track lives until save.
        if (track == null) {
            track = newTrack();
            track.play();
        }
    }

    public static AudioTrack newTrack() {
        // Uses the smallest buffer the device allows for 8000 Hz 16-bit mono streaming.
        int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        return new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
    }

    private synchronized void write(byte[] pcm) {
        try {
            // The file is null after save or a failed start; chunks are then only played, if a
            // track exists.
            if (file != null) {
                file.write(pcm);
            }
        } catch (IOException e) {
            Log.e("TaiYinUtils", "write", e);
        }
        if (track != null) {
            track.write(pcm, 0, pcm.length);
        }
    }

    /** Ends the recording: stops the live sound, writes the WAV header and closes the file. */
    public synchronized void save() {
        ParseData.soundCallback = null;
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
        if (file == null) {
            return;
        }
        try {
            // The data size is the file length minus the header. For example, 10 s of sound is
            // 8000 × 2 × 10 = 160000 bytes, which gives a RIFF size of 160036.
            int data = (int) file.length() - 44;
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // The fields are PCM format 1, 1 channel, 8000 Hz, a byte rate of 16000, a block align
            // of 2 and 16 bits per sample.
            header.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(data);
            file.seek(0);
            file.write(header.array());
            file.close();
        } catch (IOException e) {
            Log.e("TaiYinUtils", "save", e);
        }
        // Cleared even when writing fails, so later writes skip the file and a second save returns
        // early.
        file = null;
    }
}
