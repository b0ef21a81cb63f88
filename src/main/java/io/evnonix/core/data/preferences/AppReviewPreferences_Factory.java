/*
 * Produces AppReviewPreferences objects for Dagger, with each one built around the Context that
 * the injected provider returns.
 */
package io.evnonix.core.data.preferences;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AppReviewPreferences_Factory implements Factory<AppReviewPreferences> {
  private final Provider<Context> contextProvider;

  private AppReviewPreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppReviewPreferences get() {
    // Each call asks contextProvider again and constructs a new AppReviewPreferences, so this
    // factory holds no instance of its own.
    return newInstance(contextProvider.get());
  }

  public static AppReviewPreferences_Factory create(Provider<Context> contextProvider) {
    return new AppReviewPreferences_Factory(contextProvider);
  }

  public static AppReviewPreferences newInstance(Context context) {
    // Callers holding a Context can build the object here directly, without going through a
    // provider.
    return new AppReviewPreferences(context);
  }
}
