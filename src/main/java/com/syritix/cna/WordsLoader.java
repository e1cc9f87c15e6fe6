package com.syritix.cna;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.cache.DBHelper;
import com.syritix.cna.cache.ProgressHolder;
import com.syritix.cna.cache.ProgressItem;
import com.syritix.cna.cache.WordItem;
import com.syritix.cna.search.SearchHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads one kind of data per id into a single cached WordsData. Some paths replace the holder,
 * others add to the existing one.
 */
public class WordsLoader extends AsyncTaskLoader {
    private static boolean firstLoad = true;
    private WordsData dataHolder;
    private DBHelper wordRepository;

    public WordsLoader(Context context, DBHelper wordRepository) {
        super(context);
        this.wordRepository = wordRepository;
    }

    /**
     * Levels 0, 1 and 2. Unlike the other paths, this keeps an existing holder and replaces only
     * its progress rows.
     */
    private void loadLevelProgress() {
        List<ProgressItem> progressRows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ProgressItem progressItem = new ProgressItem();
            progressItem.setLevel(i);
            wordRepository.setMasteredCounts(progressItem);
            progressRows.add(progressItem);
        }

        if (dataHolder == null) {
            dataHolder = new WordsData();
        }

        dataHolder.setProgressRows(progressRows);
    }


    /**
     * The stored value is split on '#', and only the first field is used, as an int level. For
     * example "2#..." loads level 2. If the value is null, the holder is left as it was. Any parse
     * or query failure is logged and swallowed.
     */
    private void loadTestWordsAndProgress() {
        try {
            String lastCompleteLevel = AppUtils.getLastCompleteLevel(getContext());
            if (lastCompleteLevel != null) {
                String[] split = lastCompleteLevel.split("#");
                int level = Integer.parseInt(split[0]);
                ArrayList<WordItem> words = wordRepository.getWordsByLevel(level);
                // The level's words are shuffled so each test run sees a new order.
                Collections.shuffle(words);
                dataHolder = new WordsData();
                dataHolder.setWords(words);
                dataHolder.setProgressItems(wordRepository.getProgressByFields(null, null));
            }
        } catch (Exception e) {
            AppUtils.logError(e, "HomeAsyncLoader", "getTestWordsNProgress LOADER_ID_TAKE_TEST_PUSH");
            AppUtils.logErrorMessage("HomeAsyncLoader", e.getMessage());
        }
    }

    /**
     * Leaves dataHolder untouched, so the caller gets whatever was cached before, possibly null.
     */
    private void initDBOnBGThread() {
        AppUtils.logDebug("HomeAsyncLoader", "initDBOnBGThread");
        // setup database on async thread.
        try {
            wordRepository.prepareDatabase();
        } catch (Exception e) {
            // On failure the database flag is cleared rather than the error rethrown.
            AppUtils.setDbExist(getContext(), false);
            AppUtils.logError(e, "HomeAsyncLoader", "Exception during initDBOnBGThread DB");
            AppUtils.logErrorMessage("HomeAsyncLoader", e.getMessage());
        }
    }

    private void loadProgressFromDB() {
        AppUtils.logDebug("HomeAsyncLoader", "loadProgressFromDB");
        // The holder is created before the query, so a failed query still yields a non-null holder
        // with no progress items.
        dataHolder = new WordsData();
        // fetch progress from DB
        try {
            dataHolder.setProgressItems(wordRepository.getProgressByFields(null, null));
        } catch (Exception e) {
            AppUtils.logError(e, "HomeAsyncLoader", "loadProgressFromDB()");
            AppUtils.logErrorMessage("HomeAsyncLoader", e.getMessage());
        }
    }

    /**
     * Value 10 loads the search hits of all words. Values 12 to 14 all load the same mastered
     * list.
     */
    private void loadWordsByType(int type) {
        List<WordItem> data = null;
        List<WordItem> masteredData = null;
        switch (type) {
            case 4:
                data = wordRepository.getFavouriteWords();
                break;
            case 12:
            case 13:
            case 14:
                masteredData = wordRepository.getMasteredWords();
                break;
        }

        if (dataHolder == null) {
            dataHolder = new WordsData();
        }

        if (type == 10) {
            dataHolder.setSearchResults(wordRepository.getSearchHits());
        }

        if (data != null) {
            // Favourites are sorted alphabetically. Mastered words keep the order the repository
            // returns.
            AppUtils.sortWordsAlphabetically(data);
            dataHolder.setWords(data);
            AppUtils.logDebug("HomeAsyncLoader", "getWords " + type + ", data.size " + data.size());
        }

        if (masteredData != null) {
            dataHolder.setMasteredWords(masteredData);
            AppUtils.logDebug("HomeAsyncLoader", "getWords " + type + ", masteredData.size " + masteredData.size());
        }
    }

    /**
     * Always returns the shared field, so the next start can redeliver it without reloading.
     */
    public WordsData loadData() {
        AppUtils.logDebug("HomeAsyncLoader", "loadInBackground");
        switch (getId()) {
            case 2:
            case 9:
                loadProgressFromDB();
                break;
            case 4:
            case 10:
            case 12:
            case 13:
            case 14:
                loadWordsByType(getId());
                break;
            case 7:
                loadTestWordsAndProgress();
                break;
            // Intentionally loads nothing and returns the current holder as is.
            case 8:
                break;
            case 11:
                loadLevelProgress();
                break;
            default:
                // prepare database for any other loader id.
                initDBOnBGThread();
                break;
        }

        return dataHolder;
    }

    /**
     * Clearing the holder makes the next start skip the cached branch.
     */
    protected void releaseData() {
        // For a simple List, there is nothing to do. For something like a Cursor, we
        // would close it in this method. All resources associated with the Loader
        // should be released here.
        AppUtils.logDebug("HomeAsyncLoader", "onReleaseResources");
        dataHolder = null;
    }

    public void deliverData(WordsData data) {
        AppUtils.logDebug("HomeAsyncLoader", "deliverResult");
        if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the data.
            AppUtils.logDebug("HomeAsyncLoader", "deliverResult isReset");
            releaseData();

            return;
        }

        if (isStarted()) {
            AppUtils.logDebug("HomeAsyncLoader", "deliverResult isStarted");
            // If the Loader is in a started state, deliver the results to the
            // client. The superclass method does this for us.
            super.deliverResult(data);
        }

    }

    /**
     * Casts to WordsData, so every result passed here must be that type.
     */
    @Override
    public void onCanceled(Object data) {
        handleCanceled((WordsData) data);
    }

    /**
     * Handles a request to cancel a load.
     */
    public void handleCanceled(WordsData data) {
        super.onCanceled(data);

        AppUtils.logDebug("HomeAsyncLoader", "onCanceled");

        releaseData();
    }

    @Override
    public void deliverResult(Object data) {
        deliverData((WordsData) data);
    }

    @Override
    public Object loadInBackground() {
        return loadData();
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        int id = getId();
        AppUtils.logDebug("HomeAsyncLoader", "onStartLoading id " + id + ", asyncDataHolder = " + dataHolder);

        // For 4, which loads favourites in loadData, a cached holder is never redelivered.
        if (dataHolder != null && id != 4) {
            // Start with any existing data.
            deliverData(dataHolder);
        } else if (takeContentChanged()) {
            // The Loader's data has changed.
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // The Loader is in a stopped state, so we should attempt to cancel the
        // current load (if there is one).
        AppUtils.logDebug("HomeAsyncLoader", "onStopLoading");


        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        AppUtils.logDebug("HomeAsyncLoader", "onReset");
        // Stop runs before the release, so any pending work is cancelled before the holder is
        // dropped.
        onStopLoading(); //Stop the loading for this Loader so onStopLoading() is called

        releaseData(); //Release the resources for this Loader
    }

    /**
     * Plain container for whatever a load produced. Fields a path does not touch stay null.
     */
    public static class WordsData {
        private List<WordItem> words;
        private List<WordItem> masteredWords;
        private ArrayList<ProgressHolder> progressItems;
        private List<ProgressItem> progressRows;
        private List<SearchHelper.SearchHit> searchResults = null;

        public List<ProgressItem> getProgressRows() {
            return progressRows;
        }

        public void setProgressItems(ArrayList progressItems) {
            this.progressItems = progressItems;
        }

        public void setMasteredWords(List<WordItem> masteredWords) {
            this.masteredWords = masteredWords;
        }

        public List<WordItem> getMasteredWords() {
            return masteredWords;
        }

        public void setProgressRows(List<ProgressItem> progressRows) {
            this.progressRows = progressRows;
        }

        public ArrayList getProgressItems() {
            return progressItems;
        }

        public void setWords(List<WordItem> words) {
            this.words = words;
        }

        public List<WordItem> getWords() {
            return words;
        }

        public void setSearchResults(List<SearchHelper.SearchHit> searchResults) {
            this.searchResults = searchResults;
        }

        public List<SearchHelper.SearchHit> getSearchResults() {
            return searchResults;
        }
    }
}
