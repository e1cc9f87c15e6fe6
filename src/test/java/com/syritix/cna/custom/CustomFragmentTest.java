/*
 * Drives ActivityHome under Robolectric through the drawer's word lists, shown in a RecyclerView,
 * and through the ActivityViewPager that a tapped row starts for result. Each test stars words
 * directly in DBHelper with star, selects a drawer item with onItemSelected, then polls rows until
 * the list matches. tapRow clicks a row's card and returns the intent recorded by the shadow
 * activity. open builds and sets up the pager from that intent, then waits until shownPage finds
 * the page aligned with the pager's scroll. Database state is checked separately from the views.
 */
package com.syritix.cna.custom;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syritix.cna.ActivityHome;
import com.syritix.cna.AppTestCase;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.DBHelper;
import com.syritix.cna.cache.WordItem;
import com.syritix.cna.practice.R;
import com.syritix.cna.viewpager.ActivityViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites and mastered words: the drawer's lists in CustomFragment and their pager. */
public class CustomFragmentTest extends AppTestCase {

    @Test
    public void favouritesListedAtoZShuffledOpenedAndReloadedAfterPager() throws Exception {
        ActivityHome home = startHome(null).get();
        // Stars ids 7, 2, 6 and 1 in that order; the list must come back alphabetical, not in
        // starring order.
        star(home, 7, 2, 6, 1);
        home.onItemSelected(null, 2);
        waitFor(() -> rows(home).size() == 4);
        assertEquals(Arrays.asList("abundant", "candid", "serene", "vivid"), rows(home));

        // Row 1 is 'candid' in the A-to-Z order, and the pager is expected in mode 1.
        ActivityViewPager pager = open(home, 1, 1);
        assertTrue(shownWord(pager), shownWord(pager).endsWith("candid"));
        View page = shownPage(pager);
        // The pager's heart button unstars the shown word in the database at once, before the
        // pager closes.
        page.findViewById(R.id.fabHeart).performClick();
        assertEquals(0, AppUtils.getDatabase(home).getWord(2).getHeart());
        pager.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        // Hands the pager's result back to home; the wait below then expects the reloaded list
        // without 'candid'.
        shadowOf(home).receiveResult(pager.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> rows(home).equals(Arrays.asList("abundant", "serene", "vivid")));

        // The random button reorders the same three words, so the assertion compares sets.
        home.findViewById(R.id.fab_random).performClick();
        idle();
        List<String> shuffled = rows(home);
        assertEquals(new HashSet<>(Arrays.asList("abundant", "serene", "vivid")), new HashSet<>(shuffled));
        // Opening row 2 of the shuffled list must show the word at that position, so a tap follows
        // the current adapter order, not the alphabetical one.
        assertTrue(shownWord(open(home, 2, 1)).endsWith(shuffled.get(2)));
    }

    @Test
    public void leftSwipeUnstarsTheWordAndLaterTapsOpenTheirOwnWord() throws Exception {
        ActivityHome home = startHome(null).get();
        // Three favourites, ids 1, 2 and 6, listed as abundant, candid and serene.
        star(home, 1, 2, 6);
        home.onItemSelected(null, 2);
        waitFor(() -> rows(home).size() == 3);

        // Swiping row 0 must unstar only 'abundant' (id 1); the checks below confirm that id 6
        // stays starred.
        swipeLeft(home, 0);
        waitFor(() -> rows(home).equals(Arrays.asList("candid", "serene")));
        assertEquals(0, AppUtils.getDatabase(home).getWord(1).getHeart());
        assertEquals(1, AppUtils.getDatabase(home).getWord(6).getHeart());
        // After the removal, row 1 must open 'serene', so a tap uses the updated positions.
        String opened = shownWord(open(home, 1, 1));
        assertTrue(opened, opened.endsWith("serene"));

        swipeLeft(home, 0);
        swipeLeft(home, 0);
        // Two more swipes at row 0 empty the list, and the no-data text must then be visible.
        waitFor(() -> rows(home).isEmpty());
        assertTrue(AppUtils.getDatabase(home).getFavouriteWords().isEmpty());
        assertEquals(View.VISIBLE, home.findViewById(R.id.textNoData).getVisibility());
    }

    @Test
    public void noFavouritesShowsTheNoDataTextUntilAWordIsStarred() throws Exception {
        ActivityHome home = startHome(null).get();
        home.onItemSelected(null, 2);
        // The null check keeps polling safe while the fragment's layout is not yet inflated.
        waitFor(() -> home.findViewById(R.id.textNoData) != null && home.findViewById(R.id.textNoData).isShown());
        assertTrue(rows(home).isEmpty());

        // Leaves the list, stars candid (id 2) and selects the same drawer item again, which must
        // now show that single row.
        home.onBackPressed();
        idle();
        star(home, 2);
        home.onItemSelected(null, 2);
        waitFor(() -> rows(home).equals(Arrays.asList("candid")));
        assertTrue(shownWord(open(home, 0, 1)).endsWith("candid"));
    }

    @Test
    public void masteredWordsListedAndOpenedInPagerOrDialogWhenNone() throws Exception {
        ActivityHome home = startHome(null).get();
        home.onItemSelected(null, 6);
        // With no mastered words, drawer item 6 shows dialog 120 instead of a list.
        waitFor(() -> shownDialogId(home) == 120);
        assertTrue(rows(home).isEmpty());

        // Word 3 gets status 16 then 4, and word 2 gets 9; the list must then hold exactly fragile
        // and ephemeral, in either order.
        AppUtils.getDatabase(home).updateWordStatus(3, 16);
        AppUtils.getDatabase(home).updateWordStatus(3, 4);
        AppUtils.getDatabase(home).updateWordStatus(2, 9);
        home.onItemSelected(null, 6);
        waitFor(() -> rows(home).size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("fragile", "ephemeral")), new HashSet<>(rows(home)));
        String second = rows(home).get(1);
        // Mastered rows open the pager in mode 5, and row 1 must show the word listed at that
        // position.
        assertTrue(shownWord(open(home, 1, 5)).endsWith(second));
    }

    @Test
    public void favouritesPagerReadsItsFileAgainAfterAPauseAndUnstarsAfterRecreation() throws Exception {
        ActivityHome home = startHome(null).get();
        star(home, 2, 6);
        home.onItemSelected(null, 2);
        waitFor(() -> rows(home).size() == 2);

        // the file's words arrive before the pager is resumed: resuming reads the file again
        ActivityController<ActivityViewPager> controller = Robolectric.buildActivity(ActivityViewPager.class, tapRow(home, 0, 1)).create().start();
        Thread.sleep(300);
        idle();
        controller.postCreate(null).resume().visible();
        waitFor(() -> shownPage(controller.get()) != null);
        assertTrue(shownWord(controller.get()).endsWith("candid"));

        // recreated, the pager shows the list that the star button edits
        controller.recreate();
        Thread.sleep(300);
        waitFor(() -> shownPage(controller.get()) != null);
        shownPage(controller.get()).findViewById(R.id.fabHeart).performClick();
        // Two favourites were open, so a count of one after the heart click shows that the
        // recreated pager's adapter dropped the unstarred word.
        assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    /**
     * Sets heart to 1 on each id and saves it with updateStarWord, without touching the UI.
     */
    private static void star(ActivityHome home, int... ids) {
        DBHelper db = AppUtils.getDatabase(home);
        for (int id : ids) {
            WordItem word = db.getWord(id);
            word.setHeart(1);
            db.updateStarWord(word);
        }
    }

    /** The words of the list's rows, in adapter order. */
    private static List<String> rows(ActivityHome home) {
        RecyclerView list = home.findViewById(R.id.customRecyclerView);
        List<String> words = new ArrayList<>();
        // A missing, hidden or adapter-less list gives an empty result, so waitFor can poll before
        // the fragment is shown.
        if (list != null && list.isShown() && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
                // Rows not yet laid out give null entries, so the size matches the adapter count
                // while equality checks keep failing until layout.
                words.add(row == null ? null : ((TextView) row.itemView.findViewById(R.id.customWord)).getText().toString());
            }
        }
        return words;
    }

    /** Taps a row and starts the pager it asks for, in the given mode. */
    private static ActivityViewPager open(ActivityHome home, int row, int mode) throws Exception {
        ActivityViewPager pager = Robolectric.buildActivity(ActivityViewPager.class, tapRow(home, row, mode)).setup().get();
        waitFor(() -> shownPage(pager) != null);
        return pager;
    }

    /** Taps a row and returns the pager intent it starts, in the given mode. */
    private static Intent tapRow(ActivityHome home, int row, int mode) throws Exception {
        RecyclerView list = home.findViewById(R.id.customRecyclerView);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.customCardView).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        // getNextStartedActivityForResult removes the intent from the shadow's queue, so the next
        // tapRow waits for a new start.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // -1 stands for a missing mode extra, so it never matches an expected mode.
        assertEquals(mode, intent.getIntExtra("mode", -1));
        return intent;
    }

    private static View shownPage(ActivityViewPager pager) {
        ViewPager viewPager = pager.findViewById(R.id.viewpager);
        // A zero width means the pager has not been laid out, so no page counts as shown and null
        // is returned.
        for (int i = 0; viewPager.getWidth() > 0 && i < viewPager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the current scroll offset; other
            // cached pages sit at other offsets.
            if (viewPager.getChildAt(i).getLeft() == viewPager.getScrollX()) {
                return viewPager.getChildAt(i);
            }
        }
        return null;
    }

    private static String shownWord(ActivityViewPager pager) {
        // Throws NullPointerException if no page is shown, so callers wait on shownPage first.
        return ((TextView) shownPage(pager).findViewById(R.id.question)).getText().toString();
    }

    /** Drags a row to the left across the list, as a finger does. */
    private static void swipeLeft(ActivityHome home, int row) throws Exception {
        RecyclerView list = home.findViewById(R.id.customRecyclerView);
        View child = list.findViewHolderForAdapterPosition(row).itemView;
        float y = child.getTop() + child.getHeight() / 2f;
        // Starts 5 pixels inside the right edge and moves left in ten 20 ms steps of a tenth of x
        // each, reaching 0 at step 10, with the release at 220 ms.
        float x = list.getWidth() - 5;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * x / 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 0, y, 0));
        int count = list.getAdapter().getItemCount();
        // Waits until the adapter has one item fewer and the removal animation has ended, so the
        // next swipe hits rows that are laid out.
        waitFor(() -> list.getAdapter().getItemCount() == count - 1 && !list.getItemAnimator().isRunning());
    }
}
