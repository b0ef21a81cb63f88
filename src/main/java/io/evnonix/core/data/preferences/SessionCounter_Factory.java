/*
 * Builds a SessionCounter around an Android Context, asking the stored provider for that Context
 * each time get runs.
 */
package io.evnonix.core.data.preferences;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SessionCounter_Factory implements Factory<SessionCounter> {
  private final Provider<Context> contextProvider;

  private SessionCounter_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionCounter get() {
    // Because each call constructs a new counter, repeated get calls give separate SessionCounter
    // objects unless the binding is scoped.
    return newInstance(contextProvider.get());
  }

  public static SessionCounter_Factory create(Provider<Context> contextProvider) {
    return new SessionCounter_Factory(contextProvider);
  }

  public static SessionCounter newInstance(Context context) {
    return new SessionCounter(context);
  }
}
