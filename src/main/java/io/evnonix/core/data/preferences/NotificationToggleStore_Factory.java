/*
 * Supplies NotificationToggleStore objects built from the Context that the stored provider returns
 * when get is called.
 */
package io.evnonix.core.data.preferences;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NotificationToggleStore_Factory implements Factory<NotificationToggleStore> {
  private final Provider<Context> contextProvider;

  private NotificationToggleStore_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationToggleStore get() {
    // The Context is not cached, so each get reads it again from contextProvider and wraps it in a
    // new NotificationToggleStore.
    return newInstance(contextProvider.get());
  }

  public static NotificationToggleStore_Factory create(Provider<Context> contextProvider) {
    return new NotificationToggleStore_Factory(contextProvider);
  }

  /**
   * This static entry point skips the provider for code that already holds a Context.
   */
  public static NotificationToggleStore newInstance(Context context) {
    return new NotificationToggleStore(context);
  }
}
