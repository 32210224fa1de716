/*
 * Stateless static helpers shared by the screens. They cover reading and writing SharedPreferences
 * by file name, press feedback for tappable views, passcode hashing and four-digit recovery codes,
 * network and ad checks, email and date checks, and copying and deleting files. Each call works
 * only on its arguments, the preferences or the file system, so calls can come in any order.
 */
package com.pelbezo.diary.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class AppUtils {

    /**
     * getString throws ClassCastException when the key holds another type, such as an int.
     */
    public static String getPreference(Context context, String key, String defaultValue, String prefsName) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void setPreference(Context context, String key, String value, String prefsName) {
        // apply writes memory now and disk later, so reads in this process see the value at once.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Reads a value stored with putInt.
     */
    public static int getIntPreference(Context context, String key, int defaultValue, String prefsName) {
        // Like getString, this throws ClassCastException when the key was stored as another type.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    /**
     * Dims the view while a finger is down on it.
     */
    public static void applyPressEffect(View view, MotionEvent event) {
        // Other actions, such as ACTION_MOVE, keep the current alpha. ACTION_CANCEL restores it
        // when a parent takes over the gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(1.0f);
                break;
        }
    }

    /**
     * Shows a TextView's text in pressedColor while a finger is down on it, normalColor otherwise.
     */
    public static void applyPressEffect(View view, MotionEvent event, int normalColor, int pressedColor) {
        // The view must be a TextView, otherwise the cast throws ClassCastException.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((TextView) view).setTextColor(pressedColor);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                ((TextView) view).setTextColor(normalColor);
                break;
        }
    }

    /**
     * SHA-256 of the code as lower-case hex.
     */
    public static String hashPassCode(String code) {
        try {
            // The digest is always 32 bytes, so the hex result is 64 characters.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(code.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A negative byte prints unsigned, e.g. -1 gives "ff", and a small one is
                // zero-padded, e.g. 10 gives "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Four random digits, as entered on the login pad.
     */
    public static String generateRecoveryCode() {
        // nextInt(10000) gives 0 to 9999, and %04d pads it, e.g. 42 gives "0042".
        return String.format("%04d", new SecureRandom().nextInt(10000));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as
        // unavailable.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The flag the shop saves once ad removal is paid: boolean "ads_removed" in prefs "shop".
     */
    public static boolean isAdsRemoved(Context context) {
        return context.getSharedPreferences("shop", Context.MODE_PRIVATE).getBoolean("ads_removed", false);
    }

    public static boolean canLoadAds(Activity activity) {
        // The ad flag is checked first, so the network is queried only when ads have not been
        // removed.
        return !isAdsRemoved(activity) && isNetworkAvailable(activity);
    }

    public static boolean isValidEmail(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Dates are {day, month, year}.
     */
    public static boolean datesEqual(int[] a, int[] b) {
        // Both arrays need at least three elements, compared as day, month and year.
        return a[0] == b[0] && a[1] == b[1] && a[2] == b[2];
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static void copyFile(File from, File to) throws IOException {
        // Both streams are closed even when the copy fails, and the destination is created or
        // truncated before any byte is read.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    public static void deleteFile(String path) {
        // Same as FileStore.deleteFile: the result is ignored.
        new File(path).delete();
    }

    public static Bitmap decodeSampledBitmap(String path, BitmapFactory.Options options) {
        // Any down-sampling comes only from the caller's options.inSampleSize. With
        // inJustDecodeBounds set, this returns null and fills in only the size fields.
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean isSdCardWritable() {
        // MEDIA_MOUNTED means read and write access. A read-only mount reports
        // MEDIA_MOUNTED_READ_ONLY and gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
