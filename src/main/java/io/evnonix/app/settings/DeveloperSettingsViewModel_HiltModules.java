/*
 * Registers DeveloperSettingsViewModel in two Dagger maps keyed lazily by class. BindsModule maps
 * the key to the view model, exposed as ViewModel. KeyModule maps the same key to true, recording
 * that the class is bound.
 */
package io.evnonix.app.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeveloperSettingsViewModel_HiltModules {
  private DeveloperSettingsViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(
        DeveloperSettingsViewModel.class
    )
    public abstract ViewModel binds(DeveloperSettingsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(
        DeveloperSettingsViewModel.class
    )
    public static boolean provide() {
      return true;
    }
  }
}
