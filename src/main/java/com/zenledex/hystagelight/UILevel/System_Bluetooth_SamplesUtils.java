/*
 * Shows a LoadingDialog while a Runnable runs on a new thread, then dismisses the dialog by
 * posting to the given Handler. The two public overloads differ only in whether the dialog can be
 * cancelled, and both swallow any exception thrown while setting up.
 */
package com.zenledex.hystagelight.UILevel;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.zenledex.hystagelight.SystemDefinedLevel.GenericControls.Dialog.LoadingDialog;

/**
 * Samples工具类
 */
public abstract class System_Bluetooth_SamplesUtils {

    /**
     * Same as the overload below with cancelable set to true.
     */
    public static void indeterminate(Context context, final Handler handler, String message, final Runnable runnable, DialogInterface.OnDismissListener onDismiss) {

        try {
            indeterminateInternal(context, handler, message, runnable, onDismiss, true);
        } catch (Exception e) {

        }
    }

    public static void indeterminate(Context context, final Handler handler, String message, final Runnable runnable, DialogInterface.OnDismissListener onDismiss, boolean cancelable) {

        try {
            indeterminateInternal(context, handler, message, runnable, onDismiss, cancelable);
        } catch (Exception e) {

        }
    }

    private static ProgressDialog createProgressDialog(Context context, String message) {

        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(false);
        dialog.setMessage(message);

        return dialog;
    }

    private static void indeterminateInternal(Context context, final Handler handler, String message, final Runnable runnable, DialogInterface.OnDismissListener onDismiss, boolean cancelable) {

        // The dialog is created and shown on the calling thread before the worker thread starts.
        final LoadingDialog dialog = LoadingDialog.createDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        if (onDismiss != null) {

            dialog.setOnDismissListener(onDismiss);
        }
        dialog.show();

        new Thread() {

            @Override
            public void run() {

                // The Runnable runs on the new thread, and the dismiss is posted only after it
                // returns, so the dialog closes on the Handler's thread.
                runnable.run();
                // 使用Handler来关闭对话框.
                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            // Exceptions from dismiss are ignored.
                            dialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        }.start();
    }
}
