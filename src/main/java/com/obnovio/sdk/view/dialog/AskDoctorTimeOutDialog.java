/*
 * A dialog whose message is set by the caller. Each of its two buttons closes it first and then
 * calls sure or cancel on the listener.
 */
package com.obnovio.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obnovio.sdk.R;

/**
 * Shown when the time for asking about a record has run out. Both buttons close it and report
 * which one was pressed.
 */
public class AskDoctorTimeOutDialog extends Dialog {

    public interface OnClickListener {
        void sure();

        void cancel();
    }

    private OnClickListener onClickListener;

    public AskDoctorTimeOutDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_ask_doctor_time_out);
        findViewById(R.id.tv_time_out_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already closed when the callback runs. With no listener set, the
                // button only closes it.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.sure();
                }
            }
        });
        findViewById(R.id.tv_time_out_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back or an outside tap can also close the dialog, depending on the theme, and
                // neither calls cancel.
                dismiss();
                if (onClickListener != null) {
                    onClickListener.cancel();
                }
            }
        });
    }

    /**
     * Works right after construction, because the constructor has already set the layout.
     */
    public void setContent(String content) {
        ((TextView) findViewById(R.id.tv_time_out_content)).setText(content);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}
