/*
 * Sets a LevelFragment's public presenter field from a provider and asks the provider once per
 * injectMembers call. A null fragment throws NullPointerException. The provider is checked only by
 * an assert, which runs only when assertions are enabled.
 */
package com.syritix.cna.level;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LevelFragment_MembersInjector implements MembersInjector<LevelFragment> {
    private final Provider<LevelPresenter> presenterProvider;

    public LevelFragment_MembersInjector(Provider<LevelPresenter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<LevelFragment> create(Provider<LevelPresenter> presenterProvider) {
        return new LevelFragment_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(LevelFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = this.presenterProvider.get();
        }
    }
}
