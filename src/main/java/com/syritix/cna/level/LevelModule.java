/*
 * Keeps the view, level type and mode taken from the fragment, and returns a new presenter built
 * from them on every providePresenter call.
 */
package com.syritix.cna.level;

import com.syritix.cna.cache.ProgressCallback;

public class LevelModule {

    private ProgressCallback view;
    private int level;
    private int mode;

    public LevelModule(ProgressCallback view, int level, int mode) {
        this.view = view;
        this.level = level;
        this.mode = mode;
    }

    LevelPresenter providePresenter() {
        return new LevelPresenterImpl(view, level, mode);
    }
}
