package com.obnovio.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.obnovio.sdk.R;

/**
 * The one "loading" dialog of the app, shown and dismissed through static methods. A dialog is
 * kept per owner context: showing for another context (another screen) makes a new one.
 */
public class CustomProgress extends Dialog {

    private static CustomProgress dialog;

    private final Context owner;

    private CustomProgress(Context context) {
        super(context, R.style.Custom_Progress);
        owner = context;
        setContentView(R.layout.custom_progress);
    }

    public static void show(Context context, String message, boolean cancelable,
                            DialogInterface.OnCancelListener cancelListener) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null || dialog.owner != context) {
            dismissDia();
            dialog = new CustomProgress(context);
        }
        ((TextView) dialog.findViewById(R.id.tv_progress_message)).setText(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Safe to call with no dialog showing, or after its screen has gone.
     */
    public static void dismissDia() {
        if (isDialogShow() && !(dialog.owner instanceof Activity && ((Activity) dialog.owner).isDestroyed())) {
            dialog.dismiss();
        }
    }

    public static boolean isDialogShow() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Forgets the current dialog, so the next show makes a new one.
     */
    public static void setDialogNull() {
        dialog = null;
    }
}
