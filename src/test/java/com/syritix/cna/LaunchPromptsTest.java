/*
 * Each check sets the stored launch count to one less than the wanted launch and starts home,
 * which raises it by one. prompt() then confirms that no dialog shows at once and returns the
 * dialog id shown after 2 s of main-looper time. The server values firstLaunch and
 * frequencyLaunch, together with the rating count, the donation flag and sign-in, decide which id
 * shows. The third test drives drawer rows and reads the intents they start.
 */
package com.syritix.cna;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch count drives the prompts 2 s after resume; the drawer's share, rate, feedback and exit rows. */
public class LaunchPromptsTest extends AppTestCase {

    @Test
    public void launchesOfferRateSignInAndShare() throws Exception {
        server("firstLaunch", "2", "frequencyLaunch", "3");
        // With firstLaunch 2 and frequencyLaunch 3: launches 1, 2 and 5 show nothing, 3 shows 102,
        // 4 shows 115 and 6 shows 110.
        int[] expected = {-1, -1, 102, 115, -1, 110};
        for (int launch = 1; launch <= 6; launch++) {
            assertEquals("launch " + launch, expected[launch - 1], promptAtLaunch(launch));
        }
    }

    @Test
    public void ratingCountPicksRateOrDonateAndSignedInUsersAreNotAsked() throws Exception {
        server("firstLaunch", "2", "frequencyLaunch", "3");
        promptAtLaunch(1);
        // One recorded rating turns launch 3's prompt from 102, as in the first test, into 100.
        AppUtils.incrementRatingCount(prefs());
        ActivityHome home = startAtLaunch(3).get();
        assertEquals(100, prompt(home));
        clickDialog(home, R.id.negativeButton);
        server("firstLaunch", "2", "frequencyLaunch", "3", "donation", "true");
        // The count jumps from 3 to 9: startAtLaunch raises it to 8 and the start makes it 9.
        assertEquals(-1, promptAtLaunch(9));
        assertEquals(116, promptAtLaunch(15));
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential("email:ann@example.com", null));
        // Once signed in, launch 16 shows nothing.
        assertEquals(-1, promptAtLaunch(16));
    }

    @Test
    public void drawerSharesRatesSendsFeedbackAndExits() throws Exception {
        ActivityHome home = startHome(null).get();
        home.onItemSelected(null, 3);
        // The share row starts a chooser, and the send intent is carried in its EXTRA_INTENT.
        Intent share = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        home.onItemSelected(null, 4);
        assertEquals("market://details?id=" + home.getPackageName(), nextStarted(home).getDataString());
        // Opening the store page through the rate row also raises the rating count from 0 to 1.
        assertEquals(1, AppUtils.getRatingCount(prefs()));
        home.onItemSelected(null, 8);
        Intent feedback = nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", feedback.getData().getScheme());
        home.onItemSelected(null, 9);
        idle();
        assertEquals(101, shownDialogId(home));
        // Accepting dialog 101, the same one the back key opens, finishes home.
        clickDialog(home, R.id.positiveButton);
        assertTrue(home.isFinishing());
    }

    /** Starts home as launch number n and gives the prompt shown 2 s after resume, or -1. */
    private static int promptAtLaunch(int launch) throws Exception {
        ActivityController<ActivityHome> controller = startAtLaunch(launch);
        int id = prompt(controller.get());
        // Destroyed, so the next launch starts a new activity.
        controller.pause().stop().destroy();
        return id;
    }

    private static ActivityController<ActivityHome> startAtLaunch(int launch) throws Exception {
        // For example, from a count of 3 with launch 9 the loop runs five times, to 8, and the
        // start makes it 9. A count already at launch - 1 or above is left alone, and the check
        // below then fails.
        while (AppUtils.getLaunchCount(prefs()) < launch - 1) {
            AppUtils.incrementLaunchCount(prefs());
        }
        ActivityController<ActivityHome> controller = startHome(null);
        assertEquals(launch, AppUtils.getLaunchCount(prefs()));
        return controller;
    }

    private static int prompt(ActivityHome home) {
        // Nothing may show before the delay; otherwise the prompt would not depend on the 2 s
        // wait.
        assertEquals(-1, shownDialogId(home));
        // Moves the main looper's clock 2 s forward, which runs the delayed prompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return shownDialogId(home);
    }

    private static SharedPreferences prefs() {
        return AppUtils.getPrefs(RuntimeEnvironment.getApplication());
    }
}
