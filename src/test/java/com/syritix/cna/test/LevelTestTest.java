/*
 * Runs a level's multiple-choice test activity end to end. tapCard waits for a label on the home
 * list, taps the first card and hands back the started intent. answer walks the questions carried
 * in that intent's "data" extra and taps the right or a chosen wrong option. One test reaches the
 * test from the learn pager's last page and passes; the other reaches it from the drawer, fails,
 * retries and closes. Results are then read from the database's progress rows and word mastery.
 */
package com.syritix.cna.test;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.syritix.cna.ActivityHome;
import com.syritix.cna.AppTestCase;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.DBHelper;
import com.syritix.cna.cache.ProgressHolder;
import com.syritix.cna.cache.WordItem;
import com.syritix.cna.practice.R;
import com.syritix.cna.viewpager.ActivityViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A level's test, from the learn pager's last card or from the drawer's test levels. */
public class LevelTestTest extends AppTestCase {

    /**
     * Always taps the list's first child, whatever card holds the awaited label.
     */
    private static Intent tapCard(ActivityHome home, String wait) throws Exception {
        waitFor(() -> texts(home.findViewById(R.id.container_body)).contains(wait));
        ((RecyclerView) home.findViewById(R.id.recyclerView)).getChildAt(0).findViewById(R.id.fragmentRelativeLayout).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return nextStarted(home);
    }

    /** From question `from` on, picks the right option, or a wrong one at index wrongAt; Next after each if asked. */
    private static ActivityTest answer(ActivityTest test, int from, int wrongAt, boolean next) {
        // The same Question list the activity was started with, so each question's right answer is
        // known here.
        List<Question> questions = test.getIntent().getParcelableArrayListExtra("data");
        RadioGroup group = test.findViewById(R.id.radioGroupTest);
        for (int i = from; i < questions.size(); i++) {
            // Assumes exactly four options in the group, in child order.
            for (int b = 0; b < 4; b++) {
                RadioButton option = (RadioButton) group.getChildAt(b);
                // Picks the first option whose match with the answer equals whether this question
                // should be right; with wrongAt -1 every question gets its right option, with
                // wrongAt 6 question 6 gets the first wrong one.
                if (option.getText().toString().equals(questions.get(i).getAnswer()) == (i != wrongAt)) {
                    option.performClick();
                    break;
                }
            }
            // Without Next the walk relies on the auto-next preference to move to the following
            // question.
            if (next) {
                test.findViewById(R.id.next).performClick();
            }
            // Runs main-looper tasks posted up to 600 ms ahead before the next question's options
            // are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        return test;
    }

    private static ActivityTest start(Intent intent) {
        return Robolectric.buildActivity(ActivityTest.class, intent).setup().get();
    }

    @Test
    public void allRightFromThePagerPassesAndOpensTheNextLevel() throws Exception {
        ActivityHome home = startHome(null).get();
        ActivityViewPager pager = Robolectric.buildActivity(ActivityViewPager.class, tapCard(home, "Start")).setup().get();
        idle();
        ((ViewPager) pager.findViewById(R.id.viewpager)).setCurrentItem(7, false);
        idle();
        pager.findViewById(R.id.takeTestYes).performClick();
        waitFor(() -> shadowOf(pager).peekNextStartedActivity() != null);
        assertTrue(pager.isFinishing());
        // Choosing the test records level 1, type 3 as the last completed step before the test
        // starts.
        assertEquals("1#3", AppUtils.getLastCompleteLevel(pager));

        // Auto-next on, so answer below never clicks Next.
        AppUtils.setJumpAutoNext(home, true);
        ActivityTest test = answer(start(nextStarted(pager)), 0, -1, false);
        // Seven right answers give score 7 and dialog 111, the one shown on a pass.
        assertEquals(111, shownDialogId(test));
        assertTrue(texts(test.findViewById(R.id.parentRL)).contains("Score: 7"));
        clickDialog(test, R.id.positive);
        assertTrue(test.isFinishing());
        DBHelper db = AppUtils.getDatabase(test);
        List<ProgressHolder> progress = db.getProgressByFields(null, null);
        // Row 0 holds score, best score and the count of passed tests.
        assertEquals("7 7 1", progress.get(0).getScore() + " " + progress.get(0).getMaxScore() + " " + progress.get(0).getTestDone());
        assertTrue(progress.get(1).isLevelOpen());
        // A pass sets every word of level 1 to mastered 3.
        for (WordItem word : db.getWordsByLevel(1)) {
            assertEquals(3, word.getMastered());
        }
    }

    @Test
    public void someWrongFromTheDrawerFailsWithRetryAndClose() throws Exception {
        ActivityHome home = startHome(null).get();
        // Marks 7 words of level 1, type 3 as completed, so the drawer's test-levels list offers
        // "Take test".
        AppUtils.getDatabase(home).updateProgressByLevelAndType(1, 3, new String[]{"completed"}, new int[]{7});
        // Position 1 of the drawer opens the test-levels list.
        home.onItemSelected(null, 1);
        Intent intent = tapCard(home, "Take test");

        ActivityTest test = start(intent);
        RadioGroup group = test.findViewById(R.id.radioGroupTest);
        String answer = ((Question) intent.getParcelableArrayListExtra("data").get(0)).getAnswer();
        RadioButton wrong = null;
        RadioButton right = null;
        // Ends with the right option and the last wrong one.
        for (int b = 0; b < 4; b++) {
            RadioButton option = (RadioButton) group.getChildAt(b);
            if (option.getText().toString().equals(answer)) {
                right = option;
            } else {
                wrong = option;
            }
        }
        wrong.performClick();
        // A wrong pick colours it red and the right option green at the same time.
        assertEquals(AppUtils.getColorCompat(test, R.color.colorRed), wrong.getCurrentTextColor());
        assertEquals(AppUtils.getColorCompat(test, R.color.colorGreen), right.getCurrentTextColor());
        test.onBackPressed();
        idle();
        assertEquals(101, shownDialogId(test));
        // Dialog 101 comes from Back; its negative button leaves the test running.
        clickDialog(test, R.id.negativeButton);
        assertFalse(test.isFinishing());
        // Next is clicked by hand because auto-next is off in this test, then questions 1 on are
        // answered right.
        test.findViewById(R.id.next).performClick();
        answer(test, 1, -1, true);
        // One wrong answer gives dialog 112; its positive button finishes this test and starts a
        // new one.
        assertEquals(112, shownDialogId(test));
        clickDialog(test, R.id.positiveButton);
        Intent retry = nextStarted(test);
        assertTrue(test.isFinishing());
        assertEquals(ActivityTest.class.getName(), retry.getComponent().getClassName());

        // The retry misses only question 6, and its negative button closes the test.
        test = answer(start(retry), 0, 6, true);
        clickDialog(test, R.id.negativeButton);
        assertTrue(test.isFinishing());
        ProgressHolder progress = AppUtils.getDatabase(test).getProgressByFields(null, null).get(0);
        // Best score 6 but no passed test, so the next level stays closed.
        assertEquals("6 0", progress.getMaxScore() + " " + progress.getTestDone());
        assertFalse(AppUtils.getDatabase(test).getProgressByFields(null, null).get(1).isLevelOpen());
    }
}
