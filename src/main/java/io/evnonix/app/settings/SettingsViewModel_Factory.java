/*
 * Creates SettingsViewModel instances for Dagger from ten dependencies, including a topic catalog
 * loader, progress and achievement repositories, a clock, and several preference stores. The
 * factory keeps one Provider per dependency. get() pulls a value from each and passes all ten to
 * newInstance, which calls the view model's constructor. The constructor is private, so factories
 * come from create, and newInstance serves callers holding resolved values. The fields never
 * change after construction, so every get() builds a fresh view model from the providers' current
 * output.
 */
package io.evnonix.app.settings;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.app.home.TopicCatalogLoader;
import io.evnonix.core.achievements.AchievementRepository;
import io.evnonix.core.data.preferences.AppClock;
import io.evnonix.core.data.preferences.GamePreferences;
import io.evnonix.core.data.preferences.LanguagePreferences;
import io.evnonix.core.data.preferences.NotificationToggleStore;
import io.evnonix.core.data.preferences.SelectedTopics;
import io.evnonix.core.data.preferences.SessionCounter;
import io.evnonix.core.data.preferences.SettingsApplySignal;
import io.evnonix.core.data.repository.MiniGameProgressRepository;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<TopicCatalogLoader> topicCatalogLoaderProvider;

  private final Provider<MiniGameProgressRepository> progressRepoProvider;

  private final Provider<AchievementRepository> achievementRepoProvider;

  private final Provider<SettingsApplySignal> applySignalProvider;

  private final Provider<AppClock> clockProvider;

  private final Provider<SelectedTopics> selectedTopicsProvider;

  private final Provider<SessionCounter> sessionCounterProvider;

  /**
   * The field name differs from its type. What get() passes on is whatever NotificationToggleStore
   * this provider returns.
   */
  private final Provider<NotificationToggleStore> notificationPreferencesProvider;

  private final Provider<GamePreferences> gamePrefsProvider;

  private final Provider<LanguagePreferences> languagePrefsProvider;

  /**
   * Private, so create is the only way in. It stores the providers in parameter order and resolves
   * none of them.
   */
  private SettingsViewModel_Factory(Provider<TopicCatalogLoader> topicCatalogLoaderProvider,
      Provider<MiniGameProgressRepository> progressRepoProvider,
      Provider<AchievementRepository> achievementRepoProvider,
      Provider<SettingsApplySignal> applySignalProvider, Provider<AppClock> clockProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<SessionCounter> sessionCounterProvider,
      Provider<NotificationToggleStore> notificationPreferencesProvider,
      Provider<GamePreferences> gamePrefsProvider,
      Provider<LanguagePreferences> languagePrefsProvider) {
    this.topicCatalogLoaderProvider = topicCatalogLoaderProvider;
    this.progressRepoProvider = progressRepoProvider;
    this.achievementRepoProvider = achievementRepoProvider;
    this.applySignalProvider = applySignalProvider;
    this.clockProvider = clockProvider;
    this.selectedTopicsProvider = selectedTopicsProvider;
    this.sessionCounterProvider = sessionCounterProvider;
    this.notificationPreferencesProvider = notificationPreferencesProvider;
    this.gamePrefsProvider = gamePrefsProvider;
    this.languagePrefsProvider = languagePrefsProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Each provider is queried once per call, left to right. The argument order must track
    // newInstance's parameter list.
    return newInstance(topicCatalogLoaderProvider.get(), progressRepoProvider.get(), achievementRepoProvider.get(), applySignalProvider.get(), clockProvider.get(), selectedTopicsProvider.get(), sessionCounterProvider.get(), notificationPreferencesProvider.get(), gamePrefsProvider.get(), languagePrefsProvider.get());
  }

  /**
   * Wraps the ten providers in a new factory. No provider is called until get().
   */
  public static SettingsViewModel_Factory create(
      Provider<TopicCatalogLoader> topicCatalogLoaderProvider,
      Provider<MiniGameProgressRepository> progressRepoProvider,
      Provider<AchievementRepository> achievementRepoProvider,
      Provider<SettingsApplySignal> applySignalProvider, Provider<AppClock> clockProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<SessionCounter> sessionCounterProvider,
      Provider<NotificationToggleStore> notificationPreferencesProvider,
      Provider<GamePreferences> gamePrefsProvider,
      Provider<LanguagePreferences> languagePrefsProvider) {
    return new SettingsViewModel_Factory(topicCatalogLoaderProvider, progressRepoProvider, achievementRepoProvider, applySignalProvider, clockProvider, selectedTopicsProvider, sessionCounterProvider, notificationPreferencesProvider, gamePrefsProvider, languagePrefsProvider);
  }

  /**
   * Builds the view model from already resolved values with no provider involved. get() delegates
   * here, so there is a single constructor call site.
   */
  public static SettingsViewModel newInstance(TopicCatalogLoader topicCatalogLoader,
      MiniGameProgressRepository progressRepo, AchievementRepository achievementRepo,
      SettingsApplySignal applySignal, AppClock clock, SelectedTopics selectedTopics,
      SessionCounter sessionCounter, NotificationToggleStore notificationPreferences,
      GamePreferences gamePrefs, LanguagePreferences languagePrefs) {
    return new SettingsViewModel(topicCatalogLoader, progressRepo, achievementRepo, applySignal, clock, selectedTopics, sessionCounter, notificationPreferences, gamePrefs, languagePrefs);
  }
}
