package com.obnovio.sdk.utils.floatwindow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obnovio.sdk.R;
import com.obnovio.sdk.service.NSTService;
import com.obnovio.sdk.ui.activity.MonitorActivity;
import com.obnovio.sdk.ui.activity.MonitorDialogActivity;
import com.obnovio.sdk.ui.activity.MonitorFinishActivity;

/**
 * The floating window that shows the live heart rate while a run goes on and the user is on
 * another screen (it needs the overlay permission), and the prompt at the end of a run.
 */
public class MyWindowManager {

    private static MyWindowManager instance;
    private static WindowManager windowManager;
    /** The application the window was added for. */
    private static Context windowContext;
    private static View window;
    private static TextView valueView;
    private static String value = "--";
    private boolean asked;

    public static synchronized MyWindowManager getInstance() {
        if (instance == null) {
            instance = new MyWindowManager();
        }
        return instance;
    }

    /** Shows the window when overlays are allowed; otherwise asks the user, once each time the monitor page is left. */
    public void applyAndCheckPermission(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            showMonitorWindow(activity.getApplicationContext());
        } else if (!asked) {
            asked = true;
            new AlertDialog.Builder(activity)
                    .setMessage("开启悬浮窗权限后，可在其他页面查看实时胎心")
                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + activity.getPackageName())));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private static void showMonitorWindow(final Context context) {
        if (window != null && windowContext == context) {
            return;
        }
        windowContext = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        window = LayoutInflater.from(context).inflate(R.layout.float_monitor_window, null);
        valueView = (TextView) window.findViewById(R.id.tv_float_value);
        valueView.setText(value);
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back to the run, or, once it has ended, to its upload.
                Class<?> page = NSTService.is_monitor_start ? MonitorActivity.class : MonitorFinishActivity.class;
                context.startActivity(new Intent(context, page)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        windowManager.addView(window, params);
    }

    public static void removeMonitorWindow(Context context) {
        getInstance().asked = false;
        if (window != null && windowContext == context.getApplicationContext()) {
            windowManager.removeView(window);
        }
        window = null;
        valueView = null;
    }

    /** The current heart rate, "0" meaning no signal. */
    public static void setMonitorWindowValue(String fhr) {
        value = "0".equals(fhr) ? "--" : fhr;
        if (valueView != null) {
            valueView.setText(value);
        }
    }

    /** The run has ended: the window shows so. */
    public void changeMonitorWindowBk() {
        if (window != null) {
            window.setBackgroundResource(R.color.monitor_float_done);
            valueView.setText("监护结束");
        }
    }

    /** Tells the user, wherever they are, that the run has ended or was interrupted. */
    public void showMonitorFinishDialog(Context context) {
        context.startActivity(new Intent(context, MonitorDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
