package com.obnovio.sdk.view.dialog;

import android.content.Context;

/**
 * A one-button notice before a paid consultation (about the monitoring length). It is the SDK's
 * alert dialog: its Builder is MyCustorDialog's, used with a positive button only.
 */
public class ChargeDialog {

    public static class Builder extends MyCustorDialog.Builder {

        public Builder(Context context) {
            super(context);
        }
    }
}
