/*
 * Checks how ActivityHome reacts to a push whose data holds the key 'test' or 'theme', and to
 * launch intents carrying the same extras. push runs MyFirebaseMessagingService.onMessageReceived
 * on a separate thread and joins it. The tests then idle the main looper and read the shown dialog
 * by id. The test prompt only appears once a last complete level has been saved through AppUtils.
 */
package com.syritix.cna.fcm;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.syritix.cna.ActivityHome;
import com.syritix.cna.AppTestCase;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;
import com.syritix.cna.settings.SettingsFragment;
import com.syritix.cna.test.ActivityTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A push with data "test" or "theme", or home started with those extras. */
public class PushTest extends AppTestCase {

    @Test
    public void testPushWhilePausedPromptsOnResumeAndYesStartsThatTest() throws Exception {
        ActivityController<ActivityHome> controller = startHome(null);
        final ActivityHome home = controller.get();
        push("test");
        idle();
        // With no last complete level saved yet, a test push shows no dialog.
        assertEquals(-1, shownDialogId(home));
        AppUtils.saveLastCompleteLevel(home, 2, 3);
        // The second push arrives while home is paused, and dialog 108 must appear only after
        // resume.
        controller.pause();
        push("test");
        controller.resume();
        idle();
        assertEquals(108, shownDialogId(home));
        clickDialog(home, R.id.positiveButton);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent test = nextStarted(home);
        assertEquals(ActivityTest.class.getName(), test.getComponent().getClassName());
        // The started test carries level 2, from saveLastCompleteLevel(home, 2, 3), and seven
        // items under 'data'.
        assertEquals(2, test.getIntExtra("level", 0));
        assertEquals(7, test.getParcelableArrayListExtra("data").size());
    }

    @Test
    public void testExtraPromptsOnColdStartOnlyOnce() throws Exception {
        AppUtils.saveLastCompleteLevel(RuntimeEnvironment.getApplication(), 1, 3);
        Intent extras = new Intent().putExtra("test", "1");
        ActivityController<ActivityHome> controller = startHome(extras);
        idle();
        assertEquals(108, shownDialogId(controller.get()));
        // After No, a pause and resume must not show the prompt again, so the launch extra prompts
        // once only.
        clickDialog(controller.get(), R.id.negativeButton);
        controller.pause().resume();
        idle();
        assertEquals(-1, shownDialogId(controller.get()));
    }

    @Test
    public void themePushToastsAndThemeExtraPromptsForSettings() throws Exception {
        // markThemeChangedOnce is called before the theme push, which must then show the
        // push_theme_text toast.
        AppUtils.markThemeChangedOnce(RuntimeEnvironment.getApplication());
        push("theme");
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.push_theme_text), ShadowToast.getTextOfLatestToast());

        ActivityController<ActivityHome> controller = startHome(new Intent().putExtra("theme", "1"));
        ActivityHome home = controller.get();
        idle();
        assertEquals(109, shownDialogId(home));
        clickDialog(home, R.id.positiveButton);
        // Yes on dialog 109 must put SettingsFragment into container_body.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof SettingsFragment);
        controller.pause().resume();
        idle();
        assertEquals(-1, shownDialogId(home));
    }

    /** Delivers a data message to the app's messaging service on a worker thread, as FCM does. */
    private static void push(String key) throws Exception {
        final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        final RemoteMessage message = new RemoteMessage.Builder("app@fcm.example").addData(key, "1").build();
        // join makes the push finish before the test goes on, so idle afterwards sees whatever it
        // posted.
        Thread worker = new Thread(() -> service.onMessageReceived(message));
        worker.start();
        worker.join();
    }
}
