/*
 * Registers MiniGameViewModel under a lazy class key in two maps. In one map a boolean value marks
 * the type as present, and in the other the instance is bound as a ViewModel.
 */
package io.evnonix.app.minigame;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Hilt modules that register {@link MiniGameViewModel} in the view-model map.
 */
public final class MiniGameViewModel_HiltModules {
  private MiniGameViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value is always true, so only the key carries information.
     */
    @Provides
    @IntoMap
    @LazyClassKey(MiniGameViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(MiniGameViewModel.class)
    public abstract ViewModel binds(MiniGameViewModel vm);
  }
}
