/*
 * Registers SettingsViewModel in two Dagger maps keyed lazily by class. BindsModule maps the key
 * to the view model as a ViewModel. KeyModule maps the same key to true, marking the class as
 * bound.
 */
package io.evnonix.app.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        SettingsViewModel.class
    )
    public abstract ViewModel binds(SettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        SettingsViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}
