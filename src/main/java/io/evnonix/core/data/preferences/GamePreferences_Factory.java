/*
 * Builds GamePreferences from an Android Context that the stored provider supplies on every get
 * call.
 */
package io.evnonix.core.data.preferences;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GamePreferences_Factory implements Factory<GamePreferences> {
  private final Provider<Context> contextProvider;

  private GamePreferences_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GamePreferences get() {
    // Each call creates a separate GamePreferences, so any sharing depends on the scope of this
    // binding rather than on this factory.
    return newInstance(contextProvider.get());
  }

  public static GamePreferences_Factory create(Provider<Context> contextProvider) {
    return new GamePreferences_Factory(contextProvider);
  }

  public static GamePreferences newInstance(Context context) {
    return new GamePreferences(context);
  }
}
