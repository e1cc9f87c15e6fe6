/*
 * Opens a level card from the home list and drives the learn pager it starts. openLevel taps the
 * card at a position, builds the pager from the started intent and runs the looper. The first test
 * checks the first word page, favouriting, speech and sharing, then pages to the end and declines
 * the test, which records progress. The second checks, through flags on the application, that the
 * banner hides without a network and that the interstitial is shown on leaving only once the
 * launch count reaches 3.
 */
package com.syritix.cna.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.syritix.cna.ActivityHome;
import com.syritix.cna.AppTestCase;
import com.syritix.cna.MyApplication;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.DBHelper;
import com.syritix.cna.practice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A tapped level card opens its words in the pager; in the pager, its ad gates. */
public class LearnLevelTest extends AppTestCase {

    /** Taps the view of the level card at a position and builds the pager it starts. */
    private static ActivityController<ActivityViewPager> openLevel(ActivityHome home, int position) throws Exception {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Waits until the list has laid out a child at that position.
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).findViewById(R.id.fragmentRelativeLayout).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // The pager is built from the intent the home started, as the system would launch it.
        ActivityController<ActivityViewPager> pager = Robolectric.buildActivity(ActivityViewPager.class, nextStarted(home)).setup();
        idle();
        return pager;
    }

    @Test
    public void learningPagesThroughTheLevelWords() throws Exception {
        ActivityHome home = startHome(null).get();
        ActivityController<ActivityViewPager> controller = openLevel(home, 0);
        ActivityViewPager pager = controller.get();
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        View first = viewPager.getChildAt(0);
        assertEquals(Arrays.asList("Word: abundant", "Meaning: plentiful;ample;copious",
                "Example: Fresh fruit is abundant in the market in summer."), texts(first));
        // The second page has alpha 0 while the first is current.
        assertEquals(0f, viewPager.getChildAt(1).getAlpha(), 0f);

        DBHelper db = AppUtils.getDatabase(pager);
        first.findViewById(R.id.fabHeart).performClick();
        assertEquals("abundant", db.getFavouriteWords().get(0).getWord());
        first.findViewById(R.id.fabSpeak).performClick();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText().contains("abundant"));
        // a pause and resume keep the shared word on the shown page
        controller.pause().resume();
        shadowOf(pager).clickMenuItem(R.id.action_share);
        // The share intent is a chooser; the word text is in the intent it wraps.
        Intent share = nextStarted(pager).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("abundant"));

        // Paging one step at a time through items 1 to 7 marks each of the 8 pages as seen, so
        // progress reaches 8.
        for (int i = 1; i <= 7; i++) {
            viewPager.setCurrentItem(i);
        }
        idle();
        assertEquals(8, ((ProgressBar) pager.findViewById(R.id.progressBarPager)).getProgress());
        // Declining the test finishes the pager with RESULT_OK and still records level 1, type 3
        // as done.
        pager.findViewById(R.id.takeTestNo).performClick();
        assertTrue(pager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        assertEquals("1#3", AppUtils.getLastCompleteLevel(pager));
        controller.pause().stop().destroy();
        // Polled because the completed count of 7 is only expected once the pager is destroyed.
        waitFor(() -> db.getProgressByFields(null, null).get(0).getCompleted() == 7);
    }

    @Test
    public void interstitialWaitsForTheThirdLaunchAndBannerForTheNetwork() throws Exception {
        ActivityHome home = startHome(null).get();
        MyApplication app = (MyApplication) home.getApplication();
        ActivityController<ActivityViewPager> controller = openLevel(home, 0);
        // Opening the pager requested an interstitial, which the ads library filled once the
        // looper ran.
        assertTrue(app.adLoaded);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.ad_view).getVisibility());
        controller.get().onBackPressed();
        idle();
        // Still false after leaving, so no interstitial was shown on the first launches.
        assertFalse(app.adClosed);

        AppUtils.getPrefs(home).edit().putInt("launches", 3).commit();
        // No active network, so the banner below must be hidden.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller = openLevel(home, 0);
        assertEquals(View.GONE, controller.get().findViewById(R.id.ad_view).getVisibility());
        controller.get().onBackPressed();
        idle();
        // True here means the interstitial was shown on leaving, since the ads library closes it
        // right after showing.
        assertTrue(app.adClosed);
    }
}
