package com.obnovio.sdk.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * External storage checks and the app's sound directory.
 */
public class SDUtil {
    /**
     * The sound directory; ends with a separator.
     */
    public static String luJing = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "obnovio" + File.separator;

    public static boolean SDCardState() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free external storage in MB.
     */
    public static long SDCardFree() {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return fs.getAvailableBytes() / (1024 * 1024);
    }

    public static void creatDir() {
        new File(luJing).mkdirs();
    }
}
