/*
 * Builds LessonCheckIn instances for Dagger from four providers: create only wraps the providers,
 * and each get call pulls one dependency from every provider and hands them to newInstance, which
 * calls the constructor directly.
 */
package io.evnonix.app.stake;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.chain.Wallet;
import io.evnonix.core.data.preferences.GamePreferences;

public final class LessonCheckIn_Factory implements Factory<LessonCheckIn> {
  private final Provider<WordBox> boxProvider;

  private final Provider<Wallet> walletProvider;

  private final Provider<StakeChain> chainProvider;

  private final Provider<GamePreferences> preferencesProvider;

  private LessonCheckIn_Factory(Provider<WordBox> boxProvider, Provider<Wallet> walletProvider,
      Provider<StakeChain> chainProvider, Provider<GamePreferences> preferencesProvider) {
    this.boxProvider = boxProvider;
    this.walletProvider = walletProvider;
    this.chainProvider = chainProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Providers are resolved in constructor order on every call, and whether the same dependency
   * instances come back depends on how each provider is scoped.
   */
  @Override
  public LessonCheckIn get() {
    return newInstance(boxProvider.get(), walletProvider.get(), chainProvider.get(), preferencesProvider.get());
  }

  public static LessonCheckIn_Factory create(Provider<WordBox> boxProvider,
      Provider<Wallet> walletProvider, Provider<StakeChain> chainProvider,
      Provider<GamePreferences> preferencesProvider) {
    return new LessonCheckIn_Factory(boxProvider, walletProvider, chainProvider, preferencesProvider);
  }

  /**
   * Static entry point that takes already built dependencies and skips the providers.
   */
  public static LessonCheckIn newInstance(WordBox box, Wallet wallet, StakeChain chain,
      GamePreferences preferences) {
    return new LessonCheckIn(box, wallet, chain, preferences);
  }
}
