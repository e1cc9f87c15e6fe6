/*
 * Checks two rules of the cache layer against the Robolectric application: how
 * AppUtils.buildTestQuestions turns WordItem lists into Question objects, and how
 * DBHelper.insertProgressItems merges restored ProgressHolder rows into stored progress. The
 * question test builds five words whose meanings are stored through setPronunciation as
 * semicolon-separated lists. It then compares each question's options with what
 * AppUtils.trimSynonymList gives for the other words. The progress test seeds a row with
 * updateProgressByLevelAndType before inserting a restored holder for the same level and type.
 */
package com.syritix.cna.cache;

import com.syritix.cna.AppTestCase;
import com.syritix.cna.test.Question;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules under a level's test: how questions are built, and how restored progress is kept. */
public class TestRulesTest extends AppTestCase {

    @Test
    public void questionHoldsItsAnswerOnceAndOtherWordsMeaningsWithoutTheWord() throws Exception {
        // Some meaning lists contain the word 'clear' (calm's 'clear', eager's 'clearly willing'),
        // so the options for the word clear must not include those parts.
        String[][] rows = {{"clear", "clear-cut;plain;lucid"}, {"calm", "still;quiet;clear"},
                {"brave", "bold;daring"}, {"eager", "keen;avid;clearly willing"}, {"harsh", "severe;rough"}};
        List<WordItem> words = new ArrayList<>();
        for (int i = 0; i < rows.length; i++) {
            WordItem word = new WordItem();
            word.setId(i + 1);
            word.setWord(rows[i][0]);
            word.setPronunciation(rows[i][1]);
            words.add(word);
        }
        List<Question> questions = AppUtils.buildTestQuestions(words, RuntimeEnvironment.getApplication());

        assertEquals(5, questions.size());
        // For 'clear', the answer drops 'clear-cut', which contains the word itself, and joins the
        // rest with '; ', giving 'plain; lucid'.
        assertEquals("plain; lucid", questions.get(0).getAnswer());
        for (int i = 0; i < rows.length; i++) {
            Question question = questions.get(i);
            assertEquals(rows[i][0], question.getQuestionText());
            assertEquals(i + 1, question.getWordId());
            assertEquals(4, question.getOptions().size());
            // The answer must appear exactly once among the four options, so no distractor may
            // equal it.
            assertEquals(1, Collections.frequency(question.getOptions(), question.getAnswer()));
            List<String> others = new ArrayList<>();
            for (int j = 0; j < rows.length; j++) {
                if (j != i) {
                    // Each distractor is expected to equal another word's meanings trimmed against
                    // this question's word with false as the third argument.
                    others.add(AppUtils.trimSynonymList(rows[j][1], rows[i][0], false));
                }
            }
            for (String option : question.getOptions()) {
                // No option may contain the question word; the assertion message prints the option
                // that fails.
                assertFalse(option, option.contains(rows[i][0]));
                assertTrue(option, option.equals(question.getAnswer()) || others.contains(option));
            }
        }

        // four words leave too few others to draw three from, yet each still gets four options
        List<List<Question>> built = new ArrayList<>();
        // Building runs on a daemon thread joined for at most ten seconds, so a draw that never
        // ends fails the size check instead of hanging the run.
        Thread build = new Thread(() -> built.add(AppUtils.buildTestQuestions(words.subList(0, 4), RuntimeEnvironment.getApplication())));
        build.setDaemon(true);
        build.start();
        build.join(10000);
        assertEquals("still drawing", 1, built.size());
        for (Question question : built.get(0)) {
            // A HashSet of the options has size four only if all four options differ.
            assertEquals(4, new HashSet<>(question.getOptions()).size());
        }
    }

    @Test
    public void restoredProgressKeepsTheHigherValues() throws Exception {
        DBHelper db = AppUtils.getDatabase(RuntimeEnvironment.getApplication());
        db.prepareDatabase();
        // Seeds level 1, type 3 with score 5 and completed 2 before the restore.
        db.updateProgressByLevelAndType(1, 3, new String[]{"score", "completed"}, new int[]{5, 2});
        ProgressHolder restored = new ProgressHolder();
        restored.setLevel(1);
        restored.setLevelType(3);
        restored.setScore(3);
        restored.setMaxScore(4);
        restored.setCompleted(7);
        // The restored holder has a lower score (3) but a higher maxScore (4) and completed (7)
        // than the stored row.
        db.insertProgressItems(Collections.singletonList(restored));

        ProgressHolder row = db.getProgressByFields(null, null).get(0);
        // Expected '5 4 7 1': score keeps the stored 5 over the restored 3, maxScore and completed
        // take the restored 4 and 7, and levelOpen reads 1; one joined string shows all four
        // values in a single failure message.
        assertEquals("5 4 7 1", row.getScore() + " " + row.getMaxScore() + " " + row.getCompleted() + " " + row.getLevelOpen());
    }
}
