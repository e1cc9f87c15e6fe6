/*
 * Contract between the level screen and its logic. setProgress must come before loadData, which
 * builds the list returned by getLevelWords. The screen clears the loading flag set by startLevel
 * by calling setLoading(false).
 */
package com.syritix.cna.level;

import android.support.v4.app.LoaderManager;

import com.syritix.cna.cache.ProgressHolder;
import com.syritix.cna.cache.ProgressItem;

import java.util.List;

public interface LevelPresenter {
    void loadData();

    void startLevel(ProgressItem levelWord, boolean footerAction, LoaderManager.LoaderCallbacks<LevelAsyncLoader.LevelData> callbacks);

    void setProgress(List<ProgressHolder> data);

    void setLoading(boolean isLoading);

    ProgressHolder getCurrentLevel();

    int getLevel();

    int getMode();

    int getSelectedLevel();

    boolean isLoading();

    List<ProgressItem> getLevelWords();
}
