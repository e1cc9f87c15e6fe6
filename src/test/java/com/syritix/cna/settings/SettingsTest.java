/*
 * Drives the settings fragment inside the home activity under Robolectric. Remote-config values
 * set by the test decide which theme buttons and the donate text show. Clicks on switches and the
 * meaning slider are read back through AppUtils preferences. Each theme change is followed by
 * ending the old home and building a new one from the intent it started. A second test calls
 * AppUtils.applyTheme on a bare activity, and a third seeds out-of-range slider values and checks
 * what the fragment shows and stores.
 */
package com.syritix.cna.settings;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syritix.cna.ActivityHome;
import com.syritix.cna.AppTestCase;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen stores its switches and sliders and restarts home in the chosen theme. */
public class SettingsTest extends AppTestCase {

    private static View settings(ActivityHome home) {
        // Throws NullPointerException when no fragment has that tag, so callers must select the
        // settings item and let the looper run first.
        return home.getSupportFragmentManager().findFragmentByTag("SettingsFragment").getView();
    }

    /** Ends the home a theme switch finished and starts the one it asked for, as Android would. */
    private static ActivityController<ActivityHome> restarted(ActivityController<ActivityHome> old) {
        // Read before the old home is torn down; the assert then proves the click ended this home
        // rather than only starting another.
        Intent next = nextStarted(old.get());
        assertTrue(old.get().isFinishing());
        // The old controller is fully destroyed before the new one is set up, so the two homes
        // never run side by side.
        old.pause().stop().destroy();
        return Robolectric.buildActivity(ActivityHome.class, next).setup();
    }

    private static int themeOf(Activity activity) {
        // Found by method name through reflection, so every theme assertion here depends on that
        // method existing on the activity.
        return ReflectionHelpers.callInstanceMethod(activity, "getThemeResId");
    }

    @Test
    public void settingsStoreChoicesAndRestartHomeInTheChosenTheme() throws Exception {
        // Only these two keys are set, so yellow_orange, with no value, is expected to stay
        // hidden.
        Map<String, String> server = new HashMap<>();
        server.put("theme_grey_purple", "true");
        server.put("donation", "true");
        FirebaseRemoteConfig.setServerValues(server);
        ActivityController<ActivityHome> home = startHome(null);
        // Position 7 of the drawer is the settings item, which the lookup below relies on; idle
        // lets the fragment transaction run before its view is read.
        home.get().onItemSelected(null, 7);
        idle();
        View view = settings(home.get());
        assertEquals(View.VISIBLE, view.findViewById(R.id.purple_grey).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.yellow_orange).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.donateTextView).getVisibility());

        // One click each, so the asserts below show the defaults: vibration starts on, the other
        // three start off.
        for (int id : new int[] {R.id.vibration_switch, R.id.auto_next_switch, R.id.synonyms_during_test, R.id.add_search_to_fav}) {
            view.findViewById(id).performClick();
        }
        assertFalse(AppUtils.isVibrationOn(home.get()));
        assertTrue(AppUtils.isJumpAutoNext(home.get()) && AppUtils.isSynonymsDuringTest(home.get())
                && AppUtils.isAddSearchedFavorite(home.get()));
        SeekBar meaning = (SeekBar) view.findViewById(R.id.seekbar_meaning);
        // The listener is called directly with progress 7 and fromUser true; the bar's own
        // progress is not moved, so only the label and the stored value are checked.
        shadowOf(meaning).getOnSeekBarChangeListener().onProgressChanged(meaning, 7, true);
        assertEquals("Meanings shown: 7", ((TextView) view.findViewById(R.id.max_meaning)).getText().toString());
        view.findViewById(R.id.notification_settings).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(home.get()).getAction());

        view.findViewById(R.id.switchThemeButtonRed).performClick();
        ActivityController<ActivityHome> red = restarted(home);
        // Read in the restarted home, which proves the slider listener wrote the preference and
        // not just the label.
        assertEquals(7, AppUtils.getIntPreference(red.get(), "max_meanings"));
        assertEquals(R.style.MyMaterialThemeRed, themeOf(red.get()));
        settings(red.get()).findViewById(R.id.night_mode_switch).performClick();
        ActivityController<ActivityHome> black = restarted(red);
        assertEquals(R.style.MyMaterialThemeBlack, themeOf(black.get()));
        settings(black.get()).findViewById(R.id.switchThemeButtonPurple).performClick();
        // Night mode is still on here, so the purple button must start nothing.
        assertNull("night mode refuses theme buttons", nextStarted(black.get()));
        settings(black.get()).findViewById(R.id.night_mode_switch).performClick();
        ActivityController<ActivityHome> again = restarted(black);
        // Turning night mode off brings back red, so night mode did not overwrite the saved theme
        // name.
        assertEquals(R.style.MyMaterialThemeRed, themeOf(again.get()));
        View teal = settings(again.get()).findViewById(R.id.switchThemeButtonTeal);
        // isShown also needs every ancestor visible, so the button is really reachable on screen.
        assertTrue(teal.isShown());
        teal.performClick();
        ActivityHome tealHome = restarted(again).get();
        assertEquals(R.style.MyMaterialThemeTeal, themeOf(tealHome));

        tealHome.onBackPressed();
        // Back leaves settings and the home list shows the first level card again.
        waitFor(() -> texts(tealHome.findViewById(R.id.container_body)).contains("Advanced words - Level 1"));
    }

    @Test
    public void themeFollowsNightModeOverTheSavedNameAndUnknownNamesGetGreen() {
        // Built with get only, never created, so applyTheme is the only thing that sets its theme.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        AppUtils.saveTheme(activity, "red");
        AppUtils.setNightMode(activity, true);
        AppUtils.applyTheme(activity);
        assertEquals(R.style.MyMaterialThemeBlack, themeOf(activity));
        AppUtils.setNightMode(activity, false);
        AppUtils.saveTheme(activity, "no_such_theme");
        AppUtils.applyTheme(activity);
        // An unknown saved name falls back to the green theme.
        assertEquals(R.style.MyMaterialThemeGreen, themeOf(activity));
    }

    @Test
    public void storedSliderValuesAreClampedAndStoredBack() {
        // A plain FragmentActivity hosts the fragment alone, without the home's drawer or lists.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Seeded before the fragment is added, so it reads these values when its view is built.
        AppUtils.setIntPreference(activity, "max_meanings", 0);
        AppUtils.setIntPreference(activity, "max_examples", 11);
        AppUtils.setIntPreference(activity, "max_synonyms", 40);
        AppUtils.setIntPreference(activity, "max_antonyms", 12);
        // commitNow makes the view exist at once, so findFragmentByTag below gets a fragment with
        // a view.
        activity.getSupportFragmentManager().beginTransaction().add(new SettingsFragment(), "s").commitNow();
        View view = activity.getSupportFragmentManager().findFragmentByTag("s").getView();
        int[] bars = {R.id.seekbar_meaning, R.id.seekbar_example, R.id.seekbar_synonyms, R.id.seekbar_antonyms};
        String[] keys = {"max_meanings", "max_examples", "max_synonyms", "max_antonyms"};
        // Expected after limits: 0 rises to 1, 11 falls to 10, 40 falls to 30, 12 is kept; the
        // second assert proves the clamped value is also written back.
        int[] shown = {1, 10, 30, 12};
        for (int i = 0; i < bars.length; i++) {
            assertEquals(shown[i], ((SeekBar) view.findViewById(bars[i])).getProgress());
            assertEquals(shown[i], AppUtils.getIntPreference(activity, keys[i]));
        }
    }
}
