/*
 * Taps level cards in ActivityHome's list and checks that dialog 106 appears while no activity
 * starts. tapCard returns the dialog's texts and closes it with the positive button.
 */
package com.syritix.cna.level;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.syritix.cna.ActivityHome;
import com.syritix.cna.AppTestCase;
import com.syritix.cna.practice.R;

import org.junit.Test;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A level that may not start yet shows its dialog (106) instead of the pager or the test. */
public class LockedLevelTest extends AppTestCase {

    private static String tapCard(ActivityHome home, int position) throws Exception {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Waits until the card at this position has been laid out before clicking it.
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).findViewById(R.id.fragmentRelativeLayout).performClick();
        waitFor(() -> shownDialogId(home) == 106);
        // No activity may start; the dialog takes the place of the pager or the test.
        assertNull(shadowOf(home).peekNextStartedActivity());
        View dialog = home.getSupportFragmentManager().findFragmentByTag("dialog_fragment").getView();
        String text = texts(dialog).toString();
        dialog.findViewById(R.id.positive).performClick();
        idle();
        return text;
    }

    @Test
    public void lockedOrUnlearnedLevelShowsItsDialog() throws Exception {
        ActivityHome home = startHome(null).get();
        assertTrue(tapCard(home, 1).contains("Level 2 is locked."));

        // Drawer item 1 must show a list reading 'Best score 0 of 7', whose first card then asks
        // to learn the level's words first.
        home.onItemSelected(null, 1);
        waitFor(() -> texts(home.findViewById(R.id.container_body)).contains("Best score 0 of 7"));
        assertTrue(tapCard(home, 0).contains("Learn all the words of level 1"));
    }
}
