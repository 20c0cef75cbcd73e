/*
 * A progress dialog made only through createDialog: the constructor sets widget_loading_dialog as
 * the content at once, so the message view exists before any setMessage call, and setMessage
 * returns the dialog for chaining.
 */
package com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenledex.hystagelight.R;

/**
 * A dialog with a spinning progress bar and a message ("Loading…" until setMessage).
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;

    private LoadingDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        setContentView(R.layout.widget_loading_dialog);
        // findViewById finds the message view only because setContentView ran on the line before.
        messageView = (TextView) findViewById(R.id.widget_loading_message);
    }

    public static LoadingDialog createDialog(Context context) {
        return new LoadingDialog(context);
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }
}
