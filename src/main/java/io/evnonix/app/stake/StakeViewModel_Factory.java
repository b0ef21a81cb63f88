/*
 * Builds StakeViewModel instances for Dagger from six providers covering the stake chain, wallet,
 * lesson check-in, game preferences, mini-game progress and analytics. create only stores the
 * providers, so nothing is resolved until get runs; get then pulls one value from each provider
 * and passes them to newInstance in constructor order. Whether the LessonCheckIn handed over is
 * shared or new depends on how its provider is scoped.
 */
package io.evnonix.app.stake;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.analytics.AnalyticsLogger;
import io.evnonix.core.chain.Wallet;
import io.evnonix.core.data.preferences.GamePreferences;
import io.evnonix.core.data.repository.MiniGameProgressRepository;

public final class StakeViewModel_Factory implements Factory<StakeViewModel> {
  private final Provider<StakeChain> chainProvider;

  private final Provider<Wallet> walletProvider;

  private final Provider<LessonCheckIn> lessonProvider;

  private final Provider<GamePreferences> preferencesProvider;

  private final Provider<MiniGameProgressRepository> progressProvider;

  private final Provider<AnalyticsLogger> analyticsProvider;

  /**
   * Private, so instances come only through create.
   */
  private StakeViewModel_Factory(Provider<StakeChain> chainProvider,
      Provider<Wallet> walletProvider, Provider<LessonCheckIn> lessonProvider,
      Provider<GamePreferences> preferencesProvider,
      Provider<MiniGameProgressRepository> progressProvider,
      Provider<AnalyticsLogger> analyticsProvider) {
    this.chainProvider = chainProvider;
    this.walletProvider = walletProvider;
    this.lessonProvider = lessonProvider;
    this.preferencesProvider = preferencesProvider;
    this.progressProvider = progressProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public StakeViewModel get() {
    // Argument order must match the StakeViewModel constructor: chain, wallet, lesson,
    // preferences, progress repository, analytics. All six types differ, so a swapped provider
    // fails to compile.
    return newInstance(chainProvider.get(), walletProvider.get(), lessonProvider.get(), preferencesProvider.get(), progressProvider.get(), analyticsProvider.get());
  }

  public static StakeViewModel_Factory create(Provider<StakeChain> chainProvider,
      Provider<Wallet> walletProvider, Provider<LessonCheckIn> lessonProvider,
      Provider<GamePreferences> preferencesProvider,
      Provider<MiniGameProgressRepository> progressProvider,
      Provider<AnalyticsLogger> analyticsProvider) {
    return new StakeViewModel_Factory(chainProvider, walletProvider, lessonProvider, preferencesProvider, progressProvider, analyticsProvider);
  }

  public static StakeViewModel newInstance(StakeChain chain, Wallet wallet, LessonCheckIn lesson,
      GamePreferences preferences, MiniGameProgressRepository progressRepo,
      AnalyticsLogger analytics) {
    return new StakeViewModel(chain, wallet, lesson, preferences, progressRepo, analytics);
  }
}
