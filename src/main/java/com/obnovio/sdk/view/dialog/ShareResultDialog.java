/*
 * Shows the share-result layout as a dialog in the caller's theme and forwards clicks on its
 * confirm view to whatever listener setOnclick last stored. The listener is read at click time, so
 * it may be set or replaced after construction; until one is set, clicks do nothing.
 */
package com.obnovio.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obnovio.sdk.R;

/**
 * Tells how to share the monitoring result; its button calls the listener.
 */
public class ShareResultDialog extends Dialog {

    public interface OnAgreeClickListener {
        void onClick(View view);
    }

    private OnAgreeClickListener onclick;

    public ShareResultDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_share_result);
        findViewById(R.id.tv_share_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setOnclick, or after it was given null, is ignored.
                if (onclick != null) {
                    onclick.onClick(v);
                }
            }
        });
    }

    public void setOnclick(OnAgreeClickListener onclick) {
        this.onclick = onclick;
    }
}
