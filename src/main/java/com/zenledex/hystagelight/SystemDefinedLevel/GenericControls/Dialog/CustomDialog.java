/*
 * A two-button confirm dialog made through the nested Builder: the setters collect title, message,
 * button texts and listeners, then create inflates widget_custom_dialog, fills it and wires the
 * buttons. The Builder keeps the one dialog it makes, so setters called after create do not change
 * it. A click passes that dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the button's listener,
 * or dismisses the dialog when that button has no listener.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenledex.hystagelight.R;

/**
 * A title, a message and two buttons. Each button passes the dialog to its listener, which
 * dismisses it.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        // Uses the platform's light dialog theme without an action bar, so the inflated layout
        // supplies everything shown.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
    }

    public static class Builder {
        private Context context;
        private String title, message, positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private CustomDialog dialog;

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
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** Builds the dialog once; later calls return the same one, so callers can ask isShowing(). */
        public CustomDialog create() {
            if (dialog != null) return dialog;
            dialog = new CustomDialog(context);
            View layout = LayoutInflater.from(context).inflate(R.layout.widget_custom_dialog, null);
            ((TextView) layout.findViewById(R.id.widget_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.widget_dialog_message)).setText(message);
            bindButton((Button) layout.findViewById(R.id.widget_dialog_positive), positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton((Button) layout.findViewById(R.id.widget_dialog_negative), negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void bindButton(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
            // A button with null text is set GONE and takes no space, so leaving out one setter
            // gives a one-button dialog.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the dialog field, which create assigned before any click
                    // can happen; when a listener is given, closing the dialog is its job, because
                    // only the no-listener branch dismisses.
                    if (listener != null) listener.onClick(dialog, which);
                    else dialog.dismiss();
                }
            });
        }
    }
}
