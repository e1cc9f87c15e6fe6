/*
 * Loads data for the level screen in the background from DBHelper and wraps the result in a
 * LevelData holder. loadInBackground delegates to loadData, which picks the branch by getId(); ids
 * outside the listed ones give null. A load starts from onStartLoading only when content has
 * changed, so the fragment forces it with forceLoad. onStopLoading cancels the running load.
 */
package com.syritix.cna.level;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.syritix.cna.cache.DBHelper;
import com.syritix.cna.cache.ProgressHolder;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.WordItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LevelAsyncLoader extends AsyncTaskLoader {

    private DBHelper database;
    private int level;
    private int mode;
    private int selectedLevel;

    public LevelAsyncLoader(Context ctx, DBHelper database, int level, int selectedLevel, int mode) {
        super(ctx);
        this.database = database;
        this.level = level;
        this.selectedLevel = selectedLevel;
        this.mode = mode;
    }

    /**
     * Passes null for both field arguments. A database failure is logged and gives a LevelData
     * whose progress stays null, not a null result.
     */
    private LevelData loadProgress() {
        LevelData data = new LevelData();
        try {
            data.setProgress(database.getProgressByFields(null, null));
        } catch (Exception e) {
            AppUtils.logError(e, "LevelAsyncLoader", "getProgress()");
            AppUtils.logErrorMessage("LevelAsyncLoader", e.getMessage());
        }
        return data;
    }

    private LevelData loadWords() {
        List<WordItem> data = null;
        LevelData levelData = new LevelData();
        // Mode 1 takes the favourite words and shuffles them in place, so each load gives a new
        // order. Every other mode loads the words of selectedLevel unshuffled.
        if (mode == 1) {
            data = database.getFavouriteWords();
            if (data != null) {
                Collections.shuffle(data);
            }
        } else {
            data = database.getWordsByLevel(selectedLevel);
        }
        AppUtils.logDebug("LevelAsyncLoader", "getWords mode " + mode + ", data " + (data == null ? null : data.size()));
        levelData.setTestWords(data);
        return levelData;
    }

    /**
     * Puts the mastered words in levelWords and leaves progress and testWords null.
     */
    private LevelData loadMasteredWords(int loaderId) {
        ArrayList<WordItem> data = database.getMasteredWords();
        LevelData levelData = new LevelData();
        levelData.setLevelWords(data);
        return levelData;
    }

    /**
     * Any exception from a branch, including one thrown inside loadWords, is logged and becomes a
     * null result, which the fragment logs as missing data.
     */
    public LevelData loadData() {
        LevelData data;
        try {
            // Loader ids: 2 progress, 3 level words, 6 test words, 12-14 mastered words
            switch (getId()) {
                case 2:
                    return loadProgress();
                case 3:
                case 6:
                    return loadWords();
                case 12:
                case 13:
                case 14:
                    return loadMasteredWords(getId());
                default:
                    return null;
            }
        } catch (Exception e) {
            AppUtils.logError(e, "LevelAsyncLoader", "Exception in loadInBackground ");
            AppUtils.logErrorMessage("LevelAsyncLoader", e.getMessage());
            data = null;
        }
        return data;
    }

    @Override
    public Object loadInBackground() {
        return loadData();
    }

    @Override
    protected void onStartLoading() {
        // takeContentChanged reports only changes flagged since the last load, so a plain
        // startLoading does not reload.
        if (takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Holder for the three lists; each loader id fills only one of them and leaves the other two
     * null.
     */
    public static class LevelData {
        private List<ProgressHolder> progress;
        private List<WordItem> testWords;
        private List<WordItem> levelWords;

        public List<WordItem> getLevelWords() {
            return levelWords;
        }

        public void setLevelWords(List<WordItem> words) {
            levelWords = words;
        }

        public List getProgress() {
            return progress;
        }

        public void setProgress(List progress) {
            this.progress = progress;
        }

        public List<WordItem> getTestWords() {
            return testWords;
        }

        public void setTestWords(List<WordItem> words) {
            testWords = words;
        }
    }
}
