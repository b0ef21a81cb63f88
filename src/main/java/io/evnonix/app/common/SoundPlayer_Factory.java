/*
 * Creates SoundPlayer objects from an Android Context provider. create stores the provider, get()
 * resolves the Context and passes it to newInstance, and newInstance calls the SoundPlayer
 * constructor.
 */
package io.evnonix.app.common;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SoundPlayer_Factory implements Factory<SoundPlayer> {
  private final Provider<Context> contextProvider;

  private SoundPlayer_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SoundPlayer get() {
    // Each call yields a new player, so no player is reused between calls.
    return newInstance(contextProvider.get());
  }

  public static SoundPlayer_Factory create(Provider<Context> contextProvider) {
    return new SoundPlayer_Factory(contextProvider);
  }

  public static SoundPlayer newInstance(Context context) {
    return new SoundPlayer(context);
  }
}
