/*
 * Registers NotificationViewModel in two Hilt view-model maps through Dagger modules: BindsModule
 * maps the class key to the injected ViewModel, and KeyModule maps the same key to true. Both
 * entries use LazyClassKey, so the key is the class name string held in the LazyMapKey classes.
 */
package io.evnonix.app.notification;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NotificationViewModel_HiltModules {
  private NotificationViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds maps the concrete NotificationViewModel to the ViewModel type under its class key,
     * without writing a factory method.
     */
    @Binds
    @IntoMap
    @LazyClassKey(NotificationViewModel.class)
    public abstract ViewModel binds(NotificationViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The value true carries no data; the entry's key is what records NotificationViewModel in
     * this map.
     */
    @Provides
    @IntoMap
    @LazyClassKey(NotificationViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
