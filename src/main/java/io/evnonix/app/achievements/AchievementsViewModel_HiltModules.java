/*
 * Registers AchievementsViewModel with Hilt's view model maps. BindsModule adds the injected view
 * model as a ViewModel entry keyed by its class. KeyModule adds a constant true under the same
 * class key, which lists the class among the injectable view models.
 */
package io.evnonix.app.achievements;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AchievementsViewModel_HiltModules {
  private AchievementsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AchievementsViewModel.class)
    public abstract ViewModel binds(AchievementsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AchievementsViewModel.class)
    public static boolean provide() {
      // The boolean value itself carries no data; the entry matters only through its key.
      return true;
    }
  }
}
