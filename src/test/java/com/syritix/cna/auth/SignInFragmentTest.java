/*
 * Runs sign-in end to end through drawer row 5, the sign-in fragment and a faked result from the
 * sign-in screen. Progress is then uploaded by a started service, which the test runs itself, and
 * read back from storage at PATH. A second, fresh install signing in with the same account
 * restores that progress, and confirming the sign-out dialog clears it. Other tests cover a
 * cancelled sign-in and a prompt that must open the sign-in screen only once across an activity
 * restart. The helpers progress and stored read the database and storage directly.
 */
package com.syritix.cna.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.syritix.cna.ActivityHome;
import com.syritix.cna.AppTestCase;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.DBHelper;
import com.syritix.cna.cache.ProgressHolder;
import com.syritix.cna.cache.WordItem;
import com.syritix.cna.practice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in uploads local progress, a fresh install signing in gets it back, sign-out clears it. */
public class SignInFragmentTest extends AppTestCase {

    /**
     * Storage path of the upload for the account signed in below, named after its email.
     */
    private static final String PATH = "practiceprogress/sync@example.com.txt";

    @Test
    public void progressTravelsToAFreshInstallAndSignOutClearsIt() throws Exception {
        ActivityController<ActivityHome> first = startHome(null);
        DBHelper db = AppUtils.getDatabase(first.get());
        // Local progress to be uploaded: level 1 completed 7, score 6, maxscore 7, testdone 1, and
        // a star on word 2, which the upload lists as "candid".
        db.updateProgressByLevelAndType(1, 3, new String[]{"completed", "score", "maxscore", "testdone"}, new int[]{7, 6, 7, 1});
        WordItem word = db.getWord(2);
        word.setHeart(1);
        db.updateStarWord(word);

        // nothing saved yet: the local progress is uploaded, and again after later progress
        signIn(first.get(), "sync@example.com");
        assertEquals("Sign out", drawerRow(first.get()));
        // After a successful sign-in the sign-in fragment is gone.
        assertNull(first.get().getSupportFragmentManager().findFragmentByTag("GoogleSingInFragment"));
        runStartedUpload();
        // Polled, because the upload runs in the background and stored() is null until it
        // succeeds.
        waitFor(() -> stored() != null && stored().contains("\"starWords\":[\"candid\"]"));
        db.updateProgressByLevelAndType(2, 3, new String[]{"completed"}, new int[]{4});
        // Level 2's new progress is uploaded by a second start of the service.
        AppUtils.saveFirebaseUser(first.get());
        runStartedUpload();
        waitFor(() -> stored().contains("\"completed\":4"));

        // a second, fresh install signs in with the same account and gets it back
        first.pause().stop().destroy();
        // The database is closed before its file is deleted, so that the next start copies and
        // opens a new one.
        AppUtils.closeDatabase();
        first.get().deleteDatabase("cna.db");
        AppUtils.getPrefs(first.get()).edit().clear().commit();
        FirebaseAuth.getInstance().signOut();
        final ActivityHome home = startHome(null).get();
        // The new database has no progress until the restore.
        assertEquals(0, progress(home, 1).getCompleted());
        signIn(home, "sync@example.com");
        // The fragment is removed once sign-in and the restore have finished, after which the
        // checks read the restored values.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("GoogleSingInFragment") == null);
        assertEquals(7, progress(home, 1).getCompleted());
        assertEquals(6, progress(home, 1).getScore());
        assertEquals(4, progress(home, 2).getCompleted());
        // The star on word 2 is restored as well.
        assertEquals(1, AppUtils.getDatabase(home).getWord(2).getHeart());

        // signed in, drawer [5] asks to sign out (113); yes clears progress and stars
        home.onItemSelected(null, 5);
        idle();
        // The sign-out dialog's yes button has the id R.id.positive, not the positiveButton that
        // clickDialog is used with, so it is clicked directly.
        assertEquals(113, shownDialogId(home));
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog_fragment")).getView()
                .findViewById(R.id.positive).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(0, progress(home, 1).getCompleted());
        // After sign-out, level 1 is open again and level 2 closed, as on a fresh install.
        assertEquals(1, progress(home, 1).getLevelOpen());
        assertEquals(0, progress(home, 2).getLevelOpen());
        assertTrue(AppUtils.getDatabase(home).getFavouriteWords().isEmpty());
        assertEquals("Sign in", drawerRow(home));

        // With no active network, row 5 shows a toast instead of opening sign-in.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.onItemSelected(null, 5);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledSignInBringsTheButtonBack() throws Exception {
        ActivityHome home = startHome(null).get();
        // A cancelled result carries no data. The button returns, a failure toast shows and no
        // user is signed in.
        signIn(home, null);
        View button = home.getSupportFragmentManager().findFragmentByTag("GoogleSingInFragment").getView()
                .findViewById(R.id.sign_in_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Sign-in failed.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void signInPromptOpensTheSignInScreenOnceAcrossARestart() throws Exception {
        ActivityController<ActivityHome> controller = startHome(null);
        ActivityHome home = controller.get();
        // Dialog 121, with empty title and message, whose yes button starts the sign-in screen for
        // a result.
        AppUtils.showInfoDialog(home, home.getSupportFragmentManager(), "", "", "Yes", "No", 121);
        idle();
        clickDialog(home, R.id.positive);
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;

        // the sign-in screen covers home; coming back restarts the dialog before Firebase signs in
        controller.pause().stop().restart().resume();
        idle();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        // The result that arrives after the restart still signs the account in.
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("email", "once@example.com"));
        idle();
        assertEquals("once@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    /** Drawer [5], the sign-in button, and the sign-in screen's answer naming the account. */
    private static void signIn(ActivityHome home, String email) {
        // Row 5 opens the sign-in fragment when no one is signed in.
        home.onItemSelected(null, 5);
        idle();
        home.getSupportFragmentManager().findFragmentByTag("GoogleSingInFragment").getView()
                .findViewById(R.id.sign_in_button).performClick();
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        // A null email gives a cancelled result with no data. Otherwise the result names the
        // account in its "email" extra.
        shadowOf(home).receiveResult(signIn, email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                email == null ? null : new Intent().putExtra("email", email));
        idle();
        // A second idle gives work posted or delayed during the first one another 50 ms to run.
        idle();
    }

    /** Robolectric starts no service by itself: run the started upload as Android would. */
    private static void runStartedUpload() {
        // Takes the next recorded service start, so each upload started must be run here once.
        // startCommand is called with flags 0 and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(MyUploadService.class, service).create().startCommand(0, 1);
    }

    private static String stored() {
        // The read allows at most 1 << 20 = 1048576 bytes. The task isn't waited on: null is
        // returned unless it has already succeeded, and waitFor keeps polling.
        Task<byte[]> task = FirebaseStorage.getInstance().getReference(PATH).getBytes(1 << 20);
        return task.isSuccessful() ? new String(task.getResult()) : null;
    }

    /**
     * Matches rows on the levels field and takes the first. ProgressJsonTest uses it too.
     */
    static ProgressHolder progress(Context context, int level) {
        return AppUtils.getDatabase(context).getProgressByFields(new String[]{"levels"}, new int[]{level}).get(0);
    }

    private static String drawerRow(ActivityHome home) {
        idle();
        RecyclerView list = home.findViewById(R.id.drawerList);
        // The title of drawer row 5 reads "Sign in" or "Sign out", depending on the current user.
        return ((TextView) list.getChildAt(5).findViewById(R.id.title)).getText().toString();
    }
}
