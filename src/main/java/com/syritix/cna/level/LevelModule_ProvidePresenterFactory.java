/*
 * Provides presenters from a LevelModule. Each get calls providePresenter again, so no instance is
 * cached. A null result fails at once with a NullPointerException carrying the given message.
 */
package com.syritix.cna.level;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LevelModule_ProvidePresenterFactory implements Factory<LevelPresenter> {
    private final LevelModule module;

    public LevelModule_ProvidePresenterFactory(LevelModule module) {
        assert module != null;
        this.module = module;
    }

    public static Factory<LevelPresenter> create(LevelModule module) {
        return new LevelModule_ProvidePresenterFactory(module);
    }

    @Override
    public LevelPresenter get() {
        return Preconditions.checkNotNull(this.module.providePresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
