// Stand-in for the doppler vendor SDK (cn.cwkj.bluetooth): its toast helper.
package cn.cwkj.bluetooth.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }
}
