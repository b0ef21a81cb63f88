/*
 * Creates SelectedTopics objects for Dagger, taking the Context from the injected provider at the
 * moment each one is requested.
 */
package io.evnonix.core.data.preferences;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SelectedTopics_Factory implements Factory<SelectedTopics> {
  private final Provider<Context> contextProvider;

  private SelectedTopics_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SelectedTopics get() {
    // A new SelectedTopics is built on every call, so instances are shared only when the binding
    // is scoped.
    return newInstance(contextProvider.get());
  }

  public static SelectedTopics_Factory create(Provider<Context> contextProvider) {
    return new SelectedTopics_Factory(contextProvider);
  }

  public static SelectedTopics newInstance(Context context) {
    return new SelectedTopics(context);
  }
}
