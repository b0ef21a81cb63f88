/*
 * Builds an AppClock from an Android Context, and each get call produces a new clock object.
 */
package io.evnonix.core.data.preferences;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppClock_Factory implements Factory<AppClock> {
  private final Provider<Context> contextProvider;

  private AppClock_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppClock get() {
    // The Context is read from the provider only when get runs, so the factory can be created
    // before any Context is available.
    return newInstance(contextProvider.get());
  }

  public static AppClock_Factory create(Provider<Context> contextProvider) {
    return new AppClock_Factory(contextProvider);
  }

  public static AppClock newInstance(Context context) {
    return new AppClock(context);
  }
}
