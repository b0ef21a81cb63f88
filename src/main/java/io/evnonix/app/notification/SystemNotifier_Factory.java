/*
 * Builds SystemNotifier objects for Dagger from three providers: an Android Context, the
 * NotificationToggleStore and AppForegroundState. create stores the providers without calling
 * them; every get fetches one value from each and passes them to newInstance, which calls the
 * SystemNotifier constructor.
 */
package io.evnonix.app.notification;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.data.preferences.NotificationToggleStore;

public final class SystemNotifier_Factory implements Factory<SystemNotifier> {
  private final Provider<Context> contextProvider;

  private final Provider<NotificationToggleStore> preferencesProvider;

  private final Provider<AppForegroundState> foregroundStateProvider;

  private SystemNotifier_Factory(Provider<Context> contextProvider,
      Provider<NotificationToggleStore> preferencesProvider,
      Provider<AppForegroundState> foregroundStateProvider) {
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
    this.foregroundStateProvider = foregroundStateProvider;
  }

  /**
   * Providers are read in constructor order: context, toggle store, then foreground state. This
   * factory returns a new SystemNotifier on every call; any reuse depends on how the component
   * scopes it.
   */
  @Override
  public SystemNotifier get() {
    return newInstance(contextProvider.get(), preferencesProvider.get(), foregroundStateProvider.get());
  }

  public static SystemNotifier_Factory create(Provider<Context> contextProvider,
      Provider<NotificationToggleStore> preferencesProvider,
      Provider<AppForegroundState> foregroundStateProvider) {
    return new SystemNotifier_Factory(contextProvider, preferencesProvider, foregroundStateProvider);
  }

  /**
   * Lets a caller that already holds all three dependencies build the notifier without going
   * through providers.
   */
  public static SystemNotifier newInstance(Context context,
      NotificationToggleStore preferences, AppForegroundState foregroundState) {
    return new SystemNotifier(context, preferences, foregroundState);
  }
}
