/*
 * Builds OnboardingViewModel instances for Dagger from six dependencies, including a topic catalog
 * loader, preference stores, an apply signal and an analytics logger. The factory holds one
 * Provider per dependency, and each get() call asks every provider for a value and passes them to
 * newInstance, which calls the view model's constructor. The constructor is private, so wiring
 * code obtains a factory through create. Callers that already hold resolved dependencies can call
 * newInstance directly. Nothing changes after construction, so one factory can serve any number of
 * get() calls.
 */
package io.evnonix.app.onboarding;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.app.home.TopicCatalogLoader;
import io.evnonix.core.analytics.AnalyticsLogger;
import io.evnonix.core.data.preferences.GamePreferences;
import io.evnonix.core.data.preferences.LanguagePreferences;
import io.evnonix.core.data.preferences.SelectedTopics;
import io.evnonix.core.data.preferences.SettingsApplySignal;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  /**
   * Each provider field is read once per get() call, and nothing is cached here. Whether a
   * provider hands back a shared or a new object depends on its own binding.
   */
  private final Provider<TopicCatalogLoader> topicCatalogLoaderProvider;

  private final Provider<SelectedTopics> selectedTopicsProvider;

  private final Provider<GamePreferences> gamePrefsProvider;

  private final Provider<LanguagePreferences> languagePrefsProvider;

  private final Provider<SettingsApplySignal> applySignalProvider;

  private final Provider<AnalyticsLogger> analyticsLoggerProvider;

  /**
   * Private, so create is the only way to make a factory. It stores the providers as given and
   * calls none of them.
   */
  private OnboardingViewModel_Factory(Provider<TopicCatalogLoader> topicCatalogLoaderProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<GamePreferences> gamePrefsProvider,
      Provider<LanguagePreferences> languagePrefsProvider,
      Provider<SettingsApplySignal> applySignalProvider,
      Provider<AnalyticsLogger> analyticsLoggerProvider) {
    this.topicCatalogLoaderProvider = topicCatalogLoaderProvider;
    this.selectedTopicsProvider = selectedTopicsProvider;
    this.gamePrefsProvider = gamePrefsProvider;
    this.languagePrefsProvider = languagePrefsProvider;
    this.applySignalProvider = applySignalProvider;
    this.analyticsLoggerProvider = analyticsLoggerProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // Arguments are evaluated left to right, so the providers are queried in this order. The order
    // must follow newInstance's parameter list.
    return newInstance(topicCatalogLoaderProvider.get(), selectedTopicsProvider.get(), gamePrefsProvider.get(), languagePrefsProvider.get(), applySignalProvider.get(), analyticsLoggerProvider.get());
  }

  public static OnboardingViewModel_Factory create(
      Provider<TopicCatalogLoader> topicCatalogLoaderProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<GamePreferences> gamePrefsProvider,
      Provider<LanguagePreferences> languagePrefsProvider,
      Provider<SettingsApplySignal> applySignalProvider,
      Provider<AnalyticsLogger> analyticsLoggerProvider) {
    return new OnboardingViewModel_Factory(topicCatalogLoaderProvider, selectedTopicsProvider, gamePrefsProvider, languagePrefsProvider, applySignalProvider, analyticsLoggerProvider);
  }

  /**
   * Builds the view model from values that are already resolved and involves no provider. get()
   * funnels through here, so both paths share one constructor call.
   */
  public static OnboardingViewModel newInstance(TopicCatalogLoader topicCatalogLoader,
      SelectedTopics selectedTopics, GamePreferences gamePrefs,
      LanguagePreferences languagePrefs, SettingsApplySignal applySignal,
      AnalyticsLogger analyticsLogger) {
    return new OnboardingViewModel(topicCatalogLoader, selectedTopics, gamePrefs, languagePrefs, applySignal, analyticsLogger);
  }
}
