/*
 * Static helpers that show a short toast from any thread by handing the work to the activity's UI
 * thread. The second helper also sets the gravity, with zero x and y offsets.
 */
package com.pelbezo.diary.ui;

import android.app.Activity;
import android.widget.Toast;

/**
 * Short toasts, always shown on the activity's UI thread so worker threads may call them.
 */
public class ToastHelper {
    public static void showToast(final Activity activity, final String text) {
        // runOnUiThread runs at once when called on the UI thread, and otherwise posts to it.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(final Activity activity, final String text, final int gravity) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
                toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });
    }
}
