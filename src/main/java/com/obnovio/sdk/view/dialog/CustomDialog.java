/*
 * Wraps a non-cancelable progress dialog whose message text can be replaced while it shows.
 * createDialog has to run before show or updateText, since both use the fields it sets.
 */
package com.obnovio.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.obnovio.sdk.R;

/**
 * A progress dialog whose message can change while it shows (download / upload progress).
 */
public class CustomDialog {

    private Dialog dialog;
    private TextView message;

    public void createDialog(Context context, String text) {
        dialog = new Dialog(context, R.style.Custom_Progress);
        dialog.setContentView(R.layout.custom_progress);
        // Back does not close it; only dismiss does.
        dialog.setCancelable(false);
        message = dialog.findViewById(R.id.tv_progress_message);
        message.setText(text);
    }

    public void show() {
        dialog.show();
    }

    /**
     * Changes the text in place, with no need to close and reopen.
     */
    public void updateText(String text) {
        message.setText(text);
    }

    /**
     * Does nothing when no dialog was ever created or it is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
