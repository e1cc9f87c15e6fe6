/*
 * Stand-in for the Crashlytics SDK (not served here). Once Fabric.with has started a Crashlytics
 * kit, each logged line and exception is written to android.util.Log and kept, in order, in the
 * process-wide lists LOGGED_LINES ("priority/tag: message") and LOGGED_EXCEPTIONS, so that
 * the app's error logging can be observed; before that, as with the real kit, nothing is kept.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Crashlytics extends Kit {

    public static final List<String> LOGGED_LINES = Collections.synchronizedList(new ArrayList<String>());
    public static final List<Throwable> LOGGED_EXCEPTIONS = Collections.synchronizedList(new ArrayList<Throwable>());

    private static final String TAG = "Crashlytics";

    public static void log(int priority, String tag, String msg) {
        if (Fabric.getKit(Crashlytics.class) == null) {
            Log.w(TAG, "Crashlytics is not started; dropped: " + msg);
            return;
        }
        Log.println(priority, tag, String.valueOf(msg));
        LOGGED_LINES.add(priority + "/" + tag + ": " + msg);
    }

    public static void logException(Throwable throwable) {
        if (Fabric.getKit(Crashlytics.class) == null) {
            Log.w(TAG, "Crashlytics is not started; dropped: " + throwable);
            return;
        }
        Log.e(TAG, "Logged exception", throwable);
        LOGGED_EXCEPTIONS.add(throwable);
    }
}
