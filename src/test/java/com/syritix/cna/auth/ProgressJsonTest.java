/*
 * Each test first opens the app database and prepares it. The first writes level progress and a
 * starred word, builds the upload JSON with ProgressJson, and reads it back with Gson to check its
 * contents. The second restores a saved ProgressJson through UpdateDbTask in the background and
 * waits until the restored values are visible.
 */
package com.syritix.cna.auth;

import android.content.Context;

import com.google.gson.Gson;
import com.syritix.cna.AppTestCase;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.DBHelper;
import com.syritix.cna.cache.ProgressHolder;
import com.syritix.cna.cache.WordItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.syritix.cna.auth.SignInFragmentTest.progress;
import static org.junit.Assert.assertEquals;

/** The rules: what the upload holds, and how a restore merges it into the database. */
public class ProgressJsonTest extends AppTestCase {

    private Context context;
    private DBHelper db;

    @Before
    public void copyDatabase() throws Exception {
        context = RuntimeEnvironment.getApplication();
        db = AppUtils.getDatabase(context);
        // The progress and word rows the tests change exist only after this call.
        db.prepareDatabase();
    }

    @Test
    public void uploadLeavesOutRowsWithoutProgress() {
        // Level 1 gets a completed count, while level 2 only has its levelopen flag set.
        db.updateProgressByLevelAndType(1, 3, new String[]{"completed"}, new int[]{3});
        // A row whose only change is levelopen counts as no progress, so level 2 is left out of
        // the upload.
        db.updateProgressByLevelAndType(2, 3, new String[]{"levelopen"}, new int[]{1});
        // Word 9, once starred, is the one uploaded, as "cautious".
        WordItem word = db.getWord(9);
        word.setHeart(1);
        db.updateStarWord(word);

        ProgressJson json = new Gson().fromJson(new ProgressJson().buildProgressJson(context), ProgressJson.class);

        // Of the two changed rows, only level 1 remains.
        assertEquals(1, json.getProgressItems().size());
        assertEquals(1, json.getProgressItems().get(0).getLevel());
        assertEquals(3, json.getProgressItems().get(0).getCompleted());
        assertEquals(Arrays.asList("cautious"), json.getStarWords());
    }

    @Test
    public void restoreKeepsTheHigherValuesAndStarsListedWords() throws Exception {
        // Local level 1 has completed 7 and score 5. The saved level 1 has completed 3 and score
        // 6, so each field keeps the higher value: 7 and 6.
        db.updateProgressByLevelAndType(1, 3, new String[]{"completed", "score", "maxscore"}, new int[]{7, 5, 7});
        ProgressJson saved = new Gson().fromJson("{\"progressItems\":["
                + "{\"levels\":1,\"levelType\":3,\"completed\":3,\"score\":6,\"maxScore\":7,\"levelOpen\":1},"
                + "{\"levels\":2,\"levelType\":3,\"completed\":4,\"levelOpen\":1}],"
                + "\"starWords\":[\"vivid\",\"lucid\"]}", ProgressJson.class);

        new UpdateDbTask(context, null).execute(saved);
        // Level 2 had no local progress, so a completed count of 4 shows that the background
        // restore has written the saved rows.
        waitFor(() -> progress(context, 2).getCompleted() == 4);

        ProgressHolder level1 = progress(context, 1);
        assertEquals(7, level1.getCompleted());
        assertEquals(6, level1.getScore());
        assertEquals(1, progress(context, 2).getLevelOpen());
        List<String> stars = new ArrayList<>();
        for (WordItem word : db.getFavouriteWords()) {
            stars.add(word.getWord());
        }
        // The stars come back in the saved list's order.
        assertEquals(Arrays.asList("vivid", "lucid"), stars);

        // a saved list with no stars changes none
        db.insertStarWords(new ArrayList<String>());
        // Still the two stars from the restore.
        assertEquals(2, db.getFavouriteWords().size());
    }
}
