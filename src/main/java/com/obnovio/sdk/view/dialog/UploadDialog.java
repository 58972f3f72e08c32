/*
 * Builds a dialog from the upload layout in the Dialog style and maps its two text views to the
 * two methods of an UploadTaiXinAction. The action is read at click time, so it may be set after
 * construction, and clicks before setOperationAction do nothing. Neither click dismisses the
 * dialog in this code.
 */
package com.obnovio.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obnovio.sdk.R;

/**
 * Lets the user upload the heart-rate data only, or the data with the fetal sound.
 */
public class UploadDialog extends Dialog {

    public interface UploadTaiXinAction {
        void uploadTaiXinData(Object... args);

        void uploadTaiXinVoiceAndData(Object... args);
    }

    private UploadTaiXinAction action;

    public UploadDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_upload);
        findViewById(R.id.tv_upload_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    // Called with no arguments, so the implementation receives an empty args
                    // array; the same holds for the second button.
                    action.uploadTaiXinData();
                }
            }
        });
        findViewById(R.id.tv_upload_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.uploadTaiXinVoiceAndData();
                }
            }
        });
    }

    public void setOperationAction(UploadTaiXinAction action) {
        this.action = action;
    }
}
