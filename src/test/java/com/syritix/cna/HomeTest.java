/*
 * Starts the launcher activity through startHome and checks the state of a first launch. The first
 * test checks the copied database file, the level list texts and the licence overlay, which stays
 * hidden after it is agreed to, even on a second start. The second test checks that back on home
 * opens dialog 101 and leaves the activity running.
 */
package com.syritix.cna;

import android.view.View;

import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** First start copies the word database, shows the home level list and the privacy overlay. */
public class HomeTest extends AppTestCase {

    @Test
    public void firstStartCopiesDatabaseAndListsLevels() throws Exception {
        ActivityController<ActivityHome> controller = startHome(null);
        ActivityHome home = controller.get();

        assertTrue(AppUtils.isDbExist(home));
        assertTrue(home.getDatabasePath("cna.db").exists());
        List<String> list = texts(home.findViewById(R.id.container_body));
        assertTrue(list.toString(), list.contains("Advanced words - Level 1"));
        assertTrue(list.contains("Advanced words - Level 3"));
        // A freshly copied database holds no progress, so the level shows none of its 7 words
        // learned.
        assertTrue(list.contains("0 of 7 words learned"));

        View licence = home.findViewById(R.id.licence);
        assertEquals(View.VISIBLE, licence.getVisibility());
        home.agree(licence);
        assertEquals(View.GONE, licence.getVisibility());
        controller.pause().stop().destroy();

        // A new activity after the old one is destroyed: the agreement has been kept, because
        // set-up is reset only between tests.
        ActivityHome again = startHome(null).get();
        assertEquals(View.GONE, again.findViewById(R.id.licence).getVisibility());
    }

    @Test
    public void backOnHomeAsksToExit() throws Exception {
        ActivityHome home = startHome(null).get();
        home.onBackPressed();
        // Idled so that the dialog fragment's commit runs before its id is read.
        idle();
        assertEquals(101, shownDialogId(home));
        assertFalse(home.isFinishing());
    }
}
