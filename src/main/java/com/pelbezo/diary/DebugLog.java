package com.pelbezo.diary;

import android.util.Log;

/**
 * Debug log lines of the app, written through android.util.Log.
 */
public class DebugLog {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
