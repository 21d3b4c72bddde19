// Stand-in for FirebaseCrash (Firebase crash reporting): a plain stand-in that writes the log
// lines and reports to Android's log instead of sending them to the reporting service.
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private static final String TAG = "FirebaseCrash";

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}
