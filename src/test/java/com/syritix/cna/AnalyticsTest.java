/*
 * Checks that drawer selections on the home screen reach Firebase Analytics as screens and events,
 * that the stop_tracking server value stops the events, and that a failed config mapping reaches
 * the crash log together with the signed-in account. The shadow named in the class's Config wraps
 * every FirebaseAnalytics object. Its two methods append one line each to CALLS and then call the
 * library's own code through the Real reflector. The tests compare CALLS with the expected lines
 * in order, so each test clears it before the part it checks.
 */
package com.syritix.cna;

import android.app.Activity;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Events and screens reach Firebase Analytics (the real library), and errors the crash log.
 * Without a google_app_id the real library drops events before its own logging shows them, so a
 * shadow records each call at the library's entry point and passes it on to the real method.
 */
@Config(shadows = AnalyticsTest.RecordingAnalytics.class)
public class AnalyticsTest extends AppTestCase {

    /**
     * Static, so that the shadow objects Robolectric creates and the test methods share one list.
     * It also keeps its contents from one test to the next within the class.
     */
    private static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    @Test
    public void eventsAndScreensReachAnalyticsAndEventsStopWithTracking() throws Exception {
        // Cleared first, because the list may still hold calls from an earlier test in this class.
        CALLS.clear();
        ActivityController<ActivityHome> controller = startHome(null);
        // Row 7 logs an event from the LevelFragment screen and opens SettingsFragment, and row 3
        // logs a sharing event from there; the first line is the screen set when home starts.
        controller.get().onItemSelected(null, 7);
        controller.get().onItemSelected(null, 3);
        assertEquals(Arrays.asList("screen ActivityHome LevelFragment",
                "event select_content nav_drawer_settings LevelFragment ActivityHome",
                "screen ActivityHome SettingsFragment",
                "event select_content sharing SettingsFragment drawer"), CALLS);
        // The first activity is destroyed, so the next start is a new activity that reads the
        // changed server value.
        controller.pause().stop().destroy();

        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("stop_tracking", "true"));
        ActivityHome home = startHome(null).get();
        // Cleared after the start, so the startup screen line is left out and only the two
        // selections count.
        CALLS.clear();
        home.onItemSelected(null, 7);
        home.onItemSelected(null, 3);
        // With tracking stopped, the screen change still arrives but neither event does.
        assertEquals(Collections.singletonList("screen ActivityHome SettingsFragment"), CALLS);
    }

    @Test
    public void errorsReachCrashLogWithSignedInEmail() throws Exception {
        startHome(null);
        // The account's email is what the crash log line must end with, after the "<>" separator.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("email:ann@example.com", null));
        // A live config whose number is a word fails to map, and FirebaseDbHelper logs the error.
        FirebaseDatabase.getInstance().getReference().child("vocab_config/config/firstLaunch").setValue("many");
        // Idled so that the database change reaches the app's listener and its error is logged
        // before the checks.
        idle();
        // Only the last line is read, so lines logged earlier during start-up don't affect the
        // check.
        String line = Crashlytics.LOGGED_LINES.get(Crashlytics.LOGGED_LINES.size() - 1);
        assertTrue(line, line.startsWith("6/FirebaseDBHelper: onDataChange ") && line.endsWith("<>ann@example.com"));
        assertTrue(Crashlytics.LOGGED_EXCEPTIONS.get(Crashlytics.LOGGED_EXCEPTIONS.size() - 1) instanceof IllegalArgumentException);
    }

    @Implements(FirebaseAnalytics.class)
    public static class RecordingAnalytics {
        @RealObject
        private FirebaseAnalytics real;

        @Implementation
        public final void logEvent(String name, Bundle params) {
            // Each param is read with Bundle.getString, which gives null for a missing key, so an
            // absent param shows as "null" in the recorded line.
            CALLS.add("event " + name + " " + params.getString(FirebaseAnalytics.Param.ITEM_ID) + " "
                    + params.getString(FirebaseAnalytics.Param.ITEM_NAME) + " " + params.getString(FirebaseAnalytics.Param.CONTENT_TYPE));
            // @Direct runs the library's own body. Calling real.logEvent instead would enter this
            // shadow again and never reach the library.
            reflector(Real.class, real).logEvent(name, params);
        }

        @Implementation
        public final void setCurrentScreen(Activity activity, String name, String screenClass) {
            CALLS.add("screen " + name + " " + screenClass);
            reflector(Real.class, real).setCurrentScreen(activity, name, screenClass);
        }
    }

    /**
     * A reflector view of FirebaseAnalytics whose methods call the original, unshadowed code.
     */
    @ForType(FirebaseAnalytics.class)
    interface Real {
        @Direct
        void logEvent(String name, Bundle params);

        @Direct
        void setCurrentScreen(Activity activity, String name, String screenClass);
    }
}
