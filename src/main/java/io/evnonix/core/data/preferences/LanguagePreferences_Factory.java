/*
 * Builds a LanguagePreferences from two provided dependencies, a Context and an InterfaceLanguage,
 * and keeps both providers for the factory's lifetime.
 */
package io.evnonix.core.data.preferences;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class LanguagePreferences_Factory implements Factory<LanguagePreferences> {
  private final Provider<Context> contextProvider;

  private final Provider<InterfaceLanguage> interfaceLanguageProvider;

  private LanguagePreferences_Factory(Provider<Context> contextProvider,
      Provider<InterfaceLanguage> interfaceLanguageProvider) {
    this.contextProvider = contextProvider;
    this.interfaceLanguageProvider = interfaceLanguageProvider;
  }

  @Override
  public LanguagePreferences get() {
    // Both providers are queried on every get, Context first, and their results are passed in the
    // same order as the constructor parameters.
    return newInstance(contextProvider.get(), interfaceLanguageProvider.get());
  }

  public static LanguagePreferences_Factory create(Provider<Context> contextProvider,
      Provider<InterfaceLanguage> interfaceLanguageProvider) {
    return new LanguagePreferences_Factory(contextProvider, interfaceLanguageProvider);
  }

  /**
   * Swapping the arguments here would not compile, because the two parameters have different
   * types.
   */
  public static LanguagePreferences newInstance(Context context,
      InterfaceLanguage interfaceLanguage) {
    return new LanguagePreferences(context, interfaceLanguage);
  }
}
