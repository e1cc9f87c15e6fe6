/*
 * Checks how FirebaseRemoteConfig server values and the live vocab_config/config database node
 * change ActivityHome: update dialogs, the search menu, a forced theme and a custom message.
 * server sets values before a start. launch and dialogOnStart start home and report what it shows,
 * and liveConfig writes the database node. The last test calls AppConfig.merge directly to pin
 * down which fields an incoming config overwrites.
 */
package com.syritix.cna.fcm;

import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.syritix.cna.ActivityHome;
import com.syritix.cna.AppTestCase;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stand-in's server values and the live database node reach ActivityHome.onConfigChange. */
public class RemoteConfigTest extends AppTestCase {

    @Test
    public void serverForceUpdateOpensStoreAndComesBackOnNextStart() throws Exception {
        // fcupdate with version 3 must show dialog 103 on start.
        server("fcupdate", "true", "fcupdate_version", "3");
        ActivityController<ActivityHome> controller = startHome(null);
        ActivityHome home = controller.get();
        idle();
        assertEquals(103, shownDialogId(home));
        clickDialog(home, R.id.positive);
        // The positive button must open the store page for this package and finish home.
        assertEquals("market://details?id=" + home.getPackageName(), nextStarted(home).getDataString());
        assertTrue(home.isFinishing());
        controller.pause().stop().destroy();

        // A new launch shows dialog 103 again, so leaving through the store does not clear the
        // forced update.
        assertEquals(103, shownDialogId(launch(null).get()));
    }

    @Test
    public void softUpdateSearchAndForcedThemeFollowServer() throws Exception {
        // Version 3 without fcupdate must show dialog 114 instead, and search_enable must put
        // action_search first in the toolbar menu.
        server("fcupdate_version", "3", "search_enable", "true");
        final ActivityController<ActivityHome> first = startHome(null);
        idle();
        assertEquals(114, shownDialogId(first.get()));
        waitFor(() -> menuItem(first.get()) == R.id.action_search);
        first.pause().stop().destroy();

        server("forced_theme", "true", "forced_theme_color", "pink");
        ActivityController<ActivityHome> second = launch(null);
        // The forced pink theme must be saved, and home finishes itself, starting the intent
        // captured below.
        assertTrue(second.get().isFinishing());
        assertEquals("pink", AppUtils.getCurrentTheme(second.get()));
        Intent restart = nextStarted(second.get());
        second.pause().stop().destroy();
        // The second server call lists no search_enable, and the restarted home stays open with
        // action_search_gone first in the menu.
        ActivityHome restarted = launch(restart).get();
        assertFalse(restarted.isFinishing());
        assertEquals(R.id.action_search_gone, menuItem(restarted));
    }

    @Test
    public void customMessageShowsOnceUnlessAlways() throws Exception {
        server("show_custom_message", "true", "custom_message", "Hello");
        // The first start must show no dialog, the second dialog 118, and the third none again.
        assertEquals(-1, dialogOnStart());
        assertEquals(118, dialogOnStart());
        assertEquals(-1, dialogOnStart());
        server("show_custom_message", "true", "custom_message", "Hello", "show_custom_message_always", "true");
        // The first start after adding show_custom_message_always is not checked; the next one
        // must show 118 even though the message has already been shown.
        dialogOnStart();
        assertEquals(118, dialogOnStart());
    }

    @Test
    public void liveConfigActsAfterPauseResumeUnlessDisabled() throws Exception {
        ActivityController<ActivityHome> controller = startHome(null);
        // After a pause and resume, writing a pink forced theme to the node must finish home and
        // save the theme.
        controller.pause().resume();
        liveConfig("pink");
        assertTrue(controller.get().isFinishing());
        assertEquals("pink", AppUtils.getCurrentTheme(controller.get()));
        controller.pause().stop().destroy();

        // With disable_db_config on, a teal write must leave home running and keep the pink theme
        // saved earlier.
        server("disable_db_config", "true");
        ActivityHome home = startHome(null).get();
        liveConfig("teal");
        assertFalse(home.isFinishing());
        assertEquals("pink", AppUtils.getCurrentTheme(home));
    }

    @Test
    public void mergeCopiesUpdateLaunchAndThemeFieldsOnly() {
        server("donate_text", "Give", "decipherkey_new", "k1", "search_enable", "true", "stop_tracking", "true",
                "custom_message", "Hi", "google_ad_enable", "true");
        FirebaseRemoteConfig remote = FirebaseRemoteConfig.getInstance();
        remote.setDefaults(R.xml.remote_config_defaults);
        remote.fetch(0);
        remote.activateFetched();
        // The local config holds the server values; the incoming configs below come from JSON
        // through Gson.
        AppConfig config = AppConfig.getInstance().loadFromFirebase(remote);

        config.merge(new Gson().fromJson("{donateText:'Help', decipherKey:'k2', donation:true, fcUpdate:true,"
                + " fcUpdateVersion:5, firstLaunch:7, frequencyLaunch:4, forcedTheme:true, forcedThemeColor:'red',"
                + " masteredCardView:true, themeGreyPurple:true, themeTealBrown:true, themeYellowOrange:true,"
                + " searchEnable:false, stopTracking:false, customMessage:'Other', googleAdEnable:false,"
                + " disableDbConfig:true}", AppConfig.class));
        // Donation, key, update, launch and theme fields take the incoming values; search,
        // tracking, ads, custom message and disableDbConfig keep the local ones.
        assertEquals("Help", config.getDonateText());
        assertEquals("k2", config.getDecipherKey());
        assertTrue(config.getDonation() && config.isFcUpdate() && config.isForcedTheme() && config.getMasteredCardView());
        assertEquals(5, config.getFcUpdateVersion());
        assertEquals(7, config.getFirstLaunch());
        assertEquals(4, config.getFrequencyLaunch());
        assertEquals("red", config.getForcedThemeColor());
        assertTrue(config.isThemeGreyPurple() && config.isThemeTealBrown() && config.isThemeYellowOrange());
        assertTrue(config.isSearchable() && config.isStopTracking() && config.isAdsEnabled());
        assertFalse(config.isDisableDbConfig());
        assertEquals("Hi", config.getCustomMessage());

        // Empty incoming strings keep the local ones; unset numbers and flags are copied as they are.
        config.merge(new Gson().fromJson("{}", AppConfig.class));
        assertEquals("Help", config.getDonateText());
        assertEquals("red", config.getForcedThemeColor());
        assertEquals(0, config.getFirstLaunch());
        assertFalse(config.getDonation());
    }

    private static void liveConfig(String themeColor) {
        Map<String, Object> config = new HashMap<>();
        config.put("forcedTheme", true);
        config.put("forcedThemeColor", themeColor);
        // Writes through the root database reference, then idles so the change can reach home
        // before the assertions.
        FirebaseDatabase.getInstance().getReference().child("vocab_config").child("config").setValue(config);
        idle();
    }

    /** Starts home as the launcher (or the given intent) does, without waiting for the level list. */
    private static ActivityController<ActivityHome> launch(Intent intent) {
        if (intent == null) {
            // Uses the package's launcher intent, so home starts as it would from the launcher.
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        // setup runs create through resume in one go; idle then lets posted work finish.
        ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class, intent).setup();
        idle();
        return controller;
    }

    private static int dialogOnStart() throws Exception {
        ActivityController<ActivityHome> controller = startHome(null);
        idle();
        int id = shownDialogId(controller.get());
        // Each start is torn down fully, so the next call begins a new activity.
        controller.pause().stop().destroy();
        return id;
    }

    private static int menuItem(ActivityHome home) {
        // Reads the first toolbar menu item, where both search items are expected.
        return ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().getItem(0).getItemId();
    }
}
