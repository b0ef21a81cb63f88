/*
 * Supplies PrefsWordBox instances to Dagger: create stores the Context provider, and every get
 * reads a Context from it and passes it to newInstance, which calls the PrefsWordBox constructor.
 */
package io.evnonix.app.stake;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class PrefsWordBox_Factory implements Factory<PrefsWordBox> {
  private final Provider<Context> contextProvider;

  private PrefsWordBox_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PrefsWordBox get() {
    return newInstance(contextProvider.get());
  }

  public static PrefsWordBox_Factory create(Provider<Context> contextProvider) {
    return new PrefsWordBox_Factory(contextProvider);
  }

  public static PrefsWordBox newInstance(Context context) {
    return new PrefsWordBox(context);
  }
}
