/*
 * Exercises the toolbar search over all words with search_enable on: submitted queries, the
 * suggestion cursor, and SearchResultActivity with its speech, share and star actions.
 * startSearchableHome sets the server value and waits for the search item. searchView expands that
 * item's SearchView, and openedResult builds the result activity from the intent home started.
 * Suggestions are read from the adapter cursor's SearchWord column.
 */
package com.syritix.cna.search;

import android.content.Intent;
import android.database.Cursor;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.syritix.cna.ActivityHome;
import com.syritix.cna.AppTestCase;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search: the search menu over all words and SearchResultActivity. */
public class SearchTest extends AppTestCase {

    @Test
    public void singleMatchOpensTheWordWithMeaningExampleSpeechShareAndStar() throws Exception {
        ActivityHome home = startSearchableHome();
        // With the add-searched-favourite setting on, opening candid from a search must star it
        // (heart 1).
        AppUtils.setAddSearchedFavorite(home, true);
        // Submitting 'CAN' matches only candid, so the result must open directly.
        searchView(home, R.id.action_search).setQuery("CAN", true);
        ActivityController<SearchResultActivity> controller = openedResult(home);
        SearchResultActivity result = controller.get();

        List<String> shown = texts(result.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Word: candid", "Meaning: frank;honest;open",
                "Example: She gave a candid answer about her mistakes.")));
        assertEquals(1, AppUtils.getDatabase(home).getWord(2).getHeart());

        result.findViewById(R.id.fabSpeak).performClick();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("candid", shadowOf(tts).getLastSpokenText());

        shadowOf(result).clickMenuItem(R.id.action_share);
        Intent share = nextStarted(result).getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must hold the word and its meanings on two lines.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("candid\nfrank;honest;open"));

        // destroyed by the system, not by Back: the speech engine is released too
        controller.pause().stop().destroy();
        // Destroying through the controller must also shut down the TextToSpeech instance.
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void suggestionsArePrefixMatchesIgnoringCaseAndTappedOneOpens() throws Exception {
        ActivityHome home = startSearchableHome();
        SearchView search = searchView(home, R.id.action_search);
        search.setQuery("c", false);
        // The prefix 'c' matches two words, and 'CaU' narrows them to cautious regardless of case.
        assertEquals(Arrays.asList("candid", "cautious"), suggestions(search));
        search.setQuery("CaU", false);
        assertEquals(Collections.singletonList("cautious"), suggestions(search));
        search.setQuery("", false);
        // An empty query lists all 21 words.
        assertEquals(21, suggestions(search).size());

        search.setQuery("C", true);
        // Submitting 'C', which matches two words, must start nothing.
        assertNull(nextStarted(home));
        search.setQuery("SCRU", false);
        // Builds the first suggestion row through the adapter and clicks its title, which must
        // open scrutinize.
        View row = search.getSuggestionsAdapter().getView(0, null, new FrameLayout(home));
        row.findViewById(R.id.wordTitle).performClick();
        assertTrue(texts(openedResult(home).get().findViewById(android.R.id.content)).contains("Word: scrutinize"));
        // With the add-searched-favourite setting not turned on in this test, word 20 must stay
        // unstarred.
        assertEquals(0, AppUtils.getDatabase(home).getWord(20).getHeart());
    }

    @Test
    public void searchOffShowsTheGoneMenuAndTheTutorialShowsOnce() throws Exception {
        ActivityHome off = startHome(null).get();
        assertNotNull(searchView(off, R.id.action_search_gone));
        assertNull(((Toolbar) off.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        // With search off, only the gone item is in the menu and the search tutorial stays hidden.
        assertEquals(View.GONE, off.findViewById(R.id.tutSearch).getVisibility());

        assertEquals(View.VISIBLE, startSearchableHome().findViewById(R.id.tutSearch).getVisibility());
        // The tutorial must show on the first searchable start and not on the second.
        assertEquals(View.GONE, startSearchableHome().findViewById(R.id.tutSearch).getVisibility());
    }

    /** Starts home with the config's search_enable on and waits for the search menu. */
    private static ActivityHome startSearchableHome() throws Exception {
        FirebaseRemoteConfig.setServerValues(Collections.singletonMap("search_enable", "true"));
        ActivityHome home = startHome(null).get();
        waitFor(() -> searchView(home, R.id.action_search) != null);
        return home;
    }

    private static SearchView searchView(ActivityHome home, int itemId) {
        MenuItem item = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(itemId);
        if (item == null) {
            return null;
        }
        SearchView search = (SearchView) item.getActionView();
        // Expanding the view lets setQuery and the suggestion list work.
        search.setIconified(false);
        return search;
    }

    private static List<String> suggestions(SearchView search) {
        Cursor cursor = search.getSuggestionsAdapter().getCursor();
        List<String> words = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Collects the SearchWord column of each cursor row, in cursor order.
            words.add(cursor.getString(cursor.getColumnIndex("SearchWord")));
        }
        return words;
    }

    private static ActivityController<SearchResultActivity> openedResult(ActivityHome home) {
        Intent intent = nextStarted(home);
        assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup();
    }
}
