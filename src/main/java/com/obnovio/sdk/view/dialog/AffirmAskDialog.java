/*
 * A confirm dialog with two buttons. Confirm passes the clicked view to the listener set through
 * setOnclick, and cancel only closes the dialog.
 */
package com.obnovio.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obnovio.sdk.R;

/**
 * Asks the user to confirm a (paid) question to a doctor. Confirm calls the listener, cancel
 * closes the dialog.
 */
public class AffirmAskDialog extends Dialog {

    public interface OnAgreeClickListener {
        void onClick(View view);
    }

    private OnAgreeClickListener onclick;

    public AffirmAskDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_affirm_ask);
        // Confirm leaves the dialog open; the listener has to dismiss it. With no listener set,
        // the button does nothing.
        findViewById(R.id.tv_affirm_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onclick != null) {
                    onclick.onClick(v);
                }
            }
        });
        // Cancel does not notify the listener.
        findViewById(R.id.tv_affirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnclick(OnAgreeClickListener onclick) {
        this.onclick = onclick;
    }
}
