/*
 * A Dialog plus a Builder for alerts. The Builder stores title, message and the texts and
 * listeners of two buttons. create inflates the alert layout, fills it and wires each button. When
 * no negative text was given, it hides the negative button and its divider. The button views of
 * the latest create are kept so setSingleButton can act on them.
 */
package com.obnovio.sdk.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnovio.sdk.R;

/**
 * The SDK's dialog. Screens either fill it with a content view of their own, or build a
 * title / message / buttons alert with the Builder.
 */
public class MyCustorDialog extends Dialog {

    public MyCustorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Each create makes a new dialog from the stored values, so one Builder can make several
     * dialogs.
     */
    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * Set during create and overwritten by each later create.
         */
        private View negativeButton;
        private View divider;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds the dialog; the negative button shows only when one was set. A button without a
         * listener just closes the dialog.
         */
        public MyCustorDialog create() {
            // Every alert uses the R.style.Dialog theme.
            final MyCustorDialog dialog = new MyCustorDialog(context, R.style.Dialog);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_my_custor, null);
            ((TextView) view.findViewById(R.id.tv_dialog_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_dialog_message)).setText(message);
            TextView positive = view.findViewById(R.id.tv_dialog_positive);
            TextView negative = view.findViewById(R.id.tv_dialog_negative);
            // Kept on the Builder so setSingleButton can find it after create returns.
            negativeButton = negative;
            divider = view.findViewById(R.id.v_dialog_divider);
            positive.setText(positiveText);
            positive.setOnClickListener(button(dialog, positiveListener, DialogInterface.BUTTON_POSITIVE));
            // A null negativeText leaves the button empty, and the check below then hides it.
            negative.setText(negativeText);
            negative.setOnClickListener(button(dialog, negativeListener, DialogInterface.BUTTON_NEGATIVE));
            // Deciding this by negativeText means a negative listener without text still gives a
            // single-button dialog.
            if (negativeText == null) {
                setSingleButton();
            }
            dialog.setContentView(view);
            return dialog;
        }

        /**
         * Maps a click to the DialogInterface callback, passing the dialog and BUTTON_POSITIVE or
         * BUTTON_NEGATIVE. When a listener is given, closing the dialog is left to it.
         */
        private View.OnClickListener button(final Dialog dialog, final DialogInterface.OnClickListener listener,
                                            final int which) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            };
        }

        /**
         * Leaves only the positive button, filling the button row; acts on the dialog created last.
         */
        public void setSingleButton() {
            negativeButton.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }
}
