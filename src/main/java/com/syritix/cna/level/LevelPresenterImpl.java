/*
 * Turns progress rows into card models and decides what a card or footer tap does. loadData wraps
 * the stored rows in a ProgressSummary, builds one card per level number of this level type, and
 * lets the view fill in the progress and footer text. startLevel looks the level up again in that
 * summary, so loadData must run first. It then either shows a dialog or restarts loader 3 or 6
 * with the loading flag set.
 */
package com.syritix.cna.level;

import android.support.v4.app.LoaderManager;

import com.syritix.cna.cache.ProgressCallback;
import com.syritix.cna.cache.ProgressHolder;
import com.syritix.cna.cache.ProgressItem;
import com.syritix.cna.cache.ProgressSummary;
import com.syritix.cna.cache.AppUtils;
import com.syritix.cna.practice.R;

import java.util.ArrayList;
import java.util.List;

public class LevelPresenterImpl implements LevelPresenter {
    private final ProgressCallback view;
    private final int level;
    private final int mode;
    private ProgressSummary levelRepository;
    private List<ProgressHolder> levels;
    private List<ProgressItem> levelWords;
    private boolean loading;
    private int selectedLevel;

    public LevelPresenterImpl(ProgressCallback view, int level, int mode) {
        this.view = view;
        this.level = level;
        this.mode = mode;
    }

    /**
     * Resolves text through the view's activity, so it needs the fragment to be attached.
     */
    private String getString(int resId) {
        return view.getActivity().getString(resId);
    }

    /**
     * Only modes 0 and 3 have a lock event; other modes send nothing.
     */
    private void logLockEvent() {
        int resId = 0;
        String event = "";
        if (mode == 0) {
            resId = R.string.firebase_event_level_lock;
            event = "LevelFragment";
        } else if (mode == 3) {
            resId = R.string.firebase_event_test_lock;
            event = "LevelFragment_ModeTest";
        } else {
            return;
        }
        AppUtils.sendToHome(resId, event, view.getActivity());
    }

    /**
     * Numbers the cards from 1 to count, so count 3 gives ids 1, 2 and 3 with titles formatted
     * from each number. Any exception is logged and leaves the cards built before it. An exception
     * raised before the new list is created keeps the previous list.
     */
    @Override
    public void loadData() {
        try {
            String titleFormat = getString(R.string.advance_words_level);
            levelRepository = new ProgressSummary(levels);
            int count = levelRepository.countByType(level);
            levelWords = new ArrayList<>();
            String subtitleFormat = getString((mode == 0) ? R.string.progress_level : R.string.progress_level_test);
            for (int i = 1; i <= count; i++) {
                ProgressHolder holder = levelRepository.findByLevel(i, level);
                ProgressItem model = new ProgressItem();
                model.setType(2);
                model.setId(i);
                model.setTitle(String.format(titleFormat, i));
                model.setLocked(holder.getTestDone());

                model.setOpen(holder.getLevelOpen());
                // The subtitle shows completed words in mode 0 and max score in other modes, out
                // of the level's word count. The view makes the same choice for the progress
                // value.
                model.setSubtitle(String.format(subtitleFormat, mode == 0 ? holder.getCompleted() : holder.getMaxScore(), holder.getWordsCount()));
                model.setMax(holder.getWordsCount());
                model.setProgress(view.getProgressValue(holder));
                view.onProgressUpdate(holder, model, i, count);
                levelWords.add(model);
            }
        } catch (Exception e) {
            AppUtils.logError(e, "LevelFragment", "Exception in loadData ");
            AppUtils.logErrorMessage("LevelFragment", e.getMessage());
        }
    }

    @Override
    public void startLevel(ProgressItem levelWord, boolean footerAction, LoaderManager.LoaderCallbacks<LevelAsyncLoader.LevelData> callbacks) {
        ProgressHolder holder = levelRepository.findByLevel(levelWord.getId(), level);
        if (!holder.isLevelOpen()) {
            logLockEvent();
            AppUtils.showInfoDialog(view.getActivity(), view.getFragmentManager(), getString(R.string.text_locked),
                    String.format(getString(R.string.this_level_lock), levelWord.getId()), getString(R.string.ok), null, 106);
            return;
        } else if (mode == 0 && (!footerAction || !holder.isCompleted())) {
            // selectedLevel is set before the loader starts, because onCreateLoader and
            // getCurrentLevel read it when the load runs and its result arrives.
            selectedLevel = levelWord.getId();
            loading = true;
            view.showProgress(R.string.progress_title_setup);
            view.getLoaderManager().restartLoader(3, null, callbacks).forceLoad();
        } else if ((mode != 3 && !footerAction) || !holder.isCompleted()) {
            logLockEvent();
            AppUtils.showInfoDialog(view.getActivity(), view.getFragmentManager(), getString(R.string.text_locked),
                    String.format(getString(R.string.this_level_incomplete), levelWord.getId()), getString(R.string.ok), null, 106);
        } else if (!(mode == 0 && holder.isTestDone())) {
            selectedLevel = levelWord.getId();
            loading = true;
            view.showProgress(R.string.progress_title_setup);
            view.getLoaderManager().restartLoader(6, null, callbacks).forceLoad();
        }
    }

    @Override
    public void setProgress(List<ProgressHolder> data) {
        levels = data;
    }

    @Override
    public void setLoading(boolean isLoading) {
        loading = isLoading;
    }

    /**
     * Finds the holder for the selected level number within this level type; it relies on loadData
     * having built levelRepository.
     */
    @Override
    public ProgressHolder getCurrentLevel() {
        return levelRepository.findByLevel(getSelectedLevel(), getLevel());
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public int getSelectedLevel() {
        return selectedLevel;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public List<ProgressItem> getLevelWords() {
        return levelWords;
    }
}
