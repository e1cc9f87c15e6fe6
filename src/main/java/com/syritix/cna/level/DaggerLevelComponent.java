/*
 * Connects a LevelFragment to its presenter. The builder must receive a LevelModule before build.
 * The component then puts a presenter factory over that module and a members injector over that
 * factory, and the injector sets the fragment's presenter field. Each inject call asks the factory
 * again, so each injection gets a new LevelPresenterImpl.
 */
package com.syritix.cna.level;

import dagger.MembersInjector;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class DaggerLevelComponent implements LevelComponent {
    private Provider<LevelPresenter> presenterProvider;
    private MembersInjector<LevelFragment> injector;

    private DaggerLevelComponent(Builder builder) {
        assert builder != null;
        this.initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(Builder builder) {
        this.presenterProvider = LevelModule_ProvidePresenterFactory.create(builder.module);
        this.injector = LevelFragment_MembersInjector.create(this.presenterProvider);
    }

    @Override
    public void inject(LevelFragment fragment) {
        this.injector.injectMembers(fragment);
    }

    public static final class Builder {
        private LevelModule module;

        private Builder() {
        }

        public Builder module(LevelModule module) {
            this.module = Preconditions.checkNotNull(module);
            return this;
        }

        public LevelComponent build() {
            // build fails at once with IllegalStateException if no module was set; module(null) is
            // already rejected by checkNotNull.
            if (this.module == null) {
                throw new IllegalStateException(LevelModule.class.getCanonicalName() + " must be set");
            }
            return new DaggerLevelComponent(this);
        }
    }
}
