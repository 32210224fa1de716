package com.pelbezo.diary.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionDenied();

        void onShowRationale();

        void onRequestPermission();
    }

    /**
     * Granted: onPermissionGranted. The system asks for a rationale: onShowRationale. Asked before
     * and no rationale any more (refused for good): onPermissionDenied. Never asked: the request
     * is marked as made and onRequestPermission.
     */
    public static void checkPermission(Activity activity, String permission, PermissionCallback callback) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionGranted();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            callback.onShowRationale();
        } else {
            SharedPreferences asked = activity.getSharedPreferences("permissions_asked", Context.MODE_PRIVATE);
            if (asked.getBoolean(permission, false)) {
                callback.onPermissionDenied();
            } else {
                asked.edit().putBoolean(permission, true).apply();
                callback.onRequestPermission();
            }
        }
    }
}
