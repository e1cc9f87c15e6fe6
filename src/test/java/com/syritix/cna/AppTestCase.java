package com.syritix.cna;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.fcm.AppConfig;
import com.syritix.cna.fcm.FirebaseDbHelper;
import com.syritix.cna.fcm.TestHelper;
import com.syritix.cna.practice.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up: each test starts as a fresh install. Robolectric keeps the app's static state
 * between tests of one class loader, so the singletons and the stand-ins' servers are reset here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public abstract class AppTestCase {

    @Before
    public void resetApp() {
        AppUtils.closeDatabase();
        AppConfig.getInstance().resetToDefaults();
        FirebaseDbHelper.clearInstance();
        TestHelper.getInstance().deleteObservers();
        FirebaseAuth.getInstance().signOut();
        // The stand-in keeps activated values for the process, as the real SDK keeps them on disk.
        FirebaseRemoteConfig.setServerValues(Collections.<String, String>emptyMap());
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
        FirebaseDatabase.getInstance().getReference().setValue(null);
    }

    /** Runs the main looper (background loaders post to it) until the condition holds, 10 s at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        boolean done = condition.call();
        for (int i = 0; i < 200 && !done; i++) {
            idle();
            Thread.sleep(50);
            done = condition.call();
        }
        assertTrue("timed out waiting", done);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Starts the launcher activity as Android does, and waits for the home level list. */
    public static ActivityController<ActivityHome> startHome(Intent extras) throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (extras != null) {
            launch.putExtras(extras);
        }
        final ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class, launch).setup();
        waitFor(() -> !texts(controller.get().findViewById(R.id.container_body)).isEmpty());
        return controller;
    }

    /** The texts of the shown views below a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view != null && view.isShown()) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** The id of the app's alert dialog on screen, or -1. */
    public static int shownDialogId(FragmentActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment");
        return dialog != null && dialog.isAdded() ? dialog.getArguments().getInt("id") : -1;
    }

    /** Sets the Remote Config stand-in's server values, given as key, value, key, value, ... */
    public static void server(String... keysAndValues) {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        FirebaseRemoteConfig.setServerValues(values);
    }

    /** Taps a button of the app's alert dialog on screen. */
    public static void clickDialog(FragmentActivity activity, int buttonId) {
        activity.getSupportFragmentManager().findFragmentByTag("dialog_fragment").getView().findViewById(buttonId).performClick();
        idle();
    }

    /** The activity started last by this one, as Android would start it. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
