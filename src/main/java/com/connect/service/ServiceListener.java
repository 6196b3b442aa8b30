/*
 * Runs one task in three steps: a post to the main looper shows the optional dialog and calls
 * onTaskStart, a new thread computes the result, and a second post dismisses the dialog and hands
 * over the result. setTaskListener must come before connect, because the listener and the dialog
 * flag are read when the first posted step runs.
 */
package com.connect.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Runs onTaskProcess in the background, onTaskStart before and onTaskComplete after on the main thread. */
public class ServiceListener<T> {

    public interface OnTaskExecute<T> {
        void onTaskStart();

        T onTaskProcess();

        void onTaskComplete(T result);
    }

    private final Context context;
    private boolean dialog = true;
    private OnTaskExecute<T> listener;

    public ServiceListener(Context context) {
        this.context = context;
    }

    public void setDialog(boolean dialog) {
        this.dialog = dialog;
    }

    public void setTaskListener(OnTaskExecute<T> listener) {
        this.listener = listener;
    }

    /** Starts the task, showing message in a progress dialog meanwhile if setDialog(true). */
    public void connect(String message) {
        Handler main = new Handler(Looper.getMainLooper());
        // Posting even from the main thread defers the start, so connect always returns before
        // onTaskStart runs.
        main.post(() -> {
            ProgressDialog progress = dialog ? ProgressDialog.show(context, null, message) : null;
            listener.onTaskStart();
            new Thread(() -> {
                // Runs off the main thread, so it must not touch views; its result, null included,
                // goes unchanged to onTaskComplete.
                T result = listener.onTaskProcess();
                // The same main-looper Handler carries the result back, so onTaskComplete runs on
                // the main thread.
                main.post(() -> {
                    if (progress != null) {
                        progress.dismiss();
                    }
                    listener.onTaskComplete(result);
                });
            }).start();
        });
    }
}
