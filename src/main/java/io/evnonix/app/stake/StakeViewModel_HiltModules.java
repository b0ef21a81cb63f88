/*
 * Registers StakeViewModel for Hilt's view model lookup: BindsModule puts the instance into a
 * ViewModel map under a lazy class key, and KeyModule puts true under the same key, marking
 * StakeViewModel as injectable.
 */
package io.evnonix.app.stake;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class StakeViewModel_HiltModules {
  private StakeViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(StakeViewModel.class)
    public abstract ViewModel binds(StakeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(StakeViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
