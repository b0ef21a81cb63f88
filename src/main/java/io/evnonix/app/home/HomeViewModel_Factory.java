/*
 * Assembles HomeViewModel from twelve dependencies: the card, topic, mini-game progress and
 * achievement repositories; the selected-topic, game and language preferences; and the
 * SettingsApplySignal, SessionPlanner, SessionCounter, AppClock and AnalyticsLogger. Each
 * dependency arrives as a Provider kept in a final field. get() resolves all twelve and passes
 * them to newInstance, the one place the constructor is invoked. create only captures providers,
 * so no dependency is obtained until get() runs, and every get() yields a distinct view model.
 */
package io.evnonix.app.home;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.app.minigame.SessionPlanner;
import io.evnonix.core.achievements.AchievementRepository;
import io.evnonix.core.analytics.AnalyticsLogger;
import io.evnonix.core.data.preferences.AppClock;
import io.evnonix.core.data.preferences.GamePreferences;
import io.evnonix.core.data.preferences.LanguagePreferences;
import io.evnonix.core.data.preferences.SelectedTopics;
import io.evnonix.core.data.preferences.SessionCounter;
import io.evnonix.core.data.preferences.SettingsApplySignal;
import io.evnonix.core.data.repository.CardRepository;
import io.evnonix.core.data.repository.MiniGameProgressRepository;
import io.evnonix.core.data.repository.TopicRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  // These twelve provider fields are set once in the constructor and read only in get(), and their
  // declaration order matches the HomeViewModel constructor's parameters.
  private final Provider<CardRepository> cardRepoProvider;

  private final Provider<MiniGameProgressRepository> progressRepoProvider;

  private final Provider<SelectedTopics> selectedTopicsProvider;

  private final Provider<SettingsApplySignal> applySignalProvider;

  private final Provider<SessionPlanner> sessionPlannerProvider;

  private final Provider<SessionCounter> sessionCounterProvider;

  private final Provider<AppClock> appClockProvider;

  private final Provider<GamePreferences> gamePrefsProvider;

  private final Provider<LanguagePreferences> langPrefsProvider;

  private final Provider<AnalyticsLogger> analyticsProvider;

  private final Provider<AchievementRepository> achievementRepoProvider;

  private final Provider<TopicRepository> topicRepoProvider;

  // The constructor is private, so instances come only from create, while newInstance covers
  // direct construction without a factory.
  private HomeViewModel_Factory(Provider<CardRepository> cardRepoProvider,
      Provider<MiniGameProgressRepository> progressRepoProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<SettingsApplySignal> applySignalProvider,
      Provider<SessionPlanner> sessionPlannerProvider,
      Provider<SessionCounter> sessionCounterProvider, Provider<AppClock> appClockProvider,
      Provider<GamePreferences> gamePrefsProvider, Provider<LanguagePreferences> langPrefsProvider,
      Provider<AnalyticsLogger> analyticsProvider,
      Provider<AchievementRepository> achievementRepoProvider,
      Provider<TopicRepository> topicRepoProvider) {
    this.cardRepoProvider = cardRepoProvider;
    this.progressRepoProvider = progressRepoProvider;
    this.selectedTopicsProvider = selectedTopicsProvider;
    this.applySignalProvider = applySignalProvider;
    this.sessionPlannerProvider = sessionPlannerProvider;
    this.sessionCounterProvider = sessionCounterProvider;
    this.appClockProvider = appClockProvider;
    this.gamePrefsProvider = gamePrefsProvider;
    this.langPrefsProvider = langPrefsProvider;
    this.analyticsProvider = analyticsProvider;
    this.achievementRepoProvider = achievementRepoProvider;
    this.topicRepoProvider = topicRepoProvider;
  }

  @Override
  public HomeViewModel get() {
    // Providers are resolved strictly in the constructor's parameter order, from cardRepoProvider
    // through topicRepoProvider. If one throws, the call ends before the view model is built, and
    // any dependencies already resolved are not used.
    return newInstance(cardRepoProvider.get(), progressRepoProvider.get(), selectedTopicsProvider.get(), applySignalProvider.get(), sessionPlannerProvider.get(), sessionCounterProvider.get(), appClockProvider.get(), gamePrefsProvider.get(), langPrefsProvider.get(), analyticsProvider.get(), achievementRepoProvider.get(), topicRepoProvider.get());
  }

  // Adding or removing a HomeViewModel dependency means changing this parameter list, the private
  // constructor, the fields, the get() call and newInstance together, because each lists the same
  // twelve types in the same order.
  public static HomeViewModel_Factory create(Provider<CardRepository> cardRepoProvider,
      Provider<MiniGameProgressRepository> progressRepoProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<SettingsApplySignal> applySignalProvider,
      Provider<SessionPlanner> sessionPlannerProvider,
      Provider<SessionCounter> sessionCounterProvider, Provider<AppClock> appClockProvider,
      Provider<GamePreferences> gamePrefsProvider,
      Provider<LanguagePreferences> langPrefsProvider, Provider<AnalyticsLogger> analyticsProvider,
      Provider<AchievementRepository> achievementRepoProvider,
      Provider<TopicRepository> topicRepoProvider) {
    return new HomeViewModel_Factory(cardRepoProvider, progressRepoProvider, selectedTopicsProvider, applySignalProvider, sessionPlannerProvider, sessionCounterProvider, appClockProvider, gamePrefsProvider, langPrefsProvider, analyticsProvider, achievementRepoProvider, topicRepoProvider);
  }

  // Builds the view model from objects the caller has already resolved, without involving any
  // Provider. Arguments pass through unchecked, so a null reaches the HomeViewModel constructor as
  // it is.
  public static HomeViewModel newInstance(CardRepository cardRepo,
      MiniGameProgressRepository progressRepo, SelectedTopics selectedTopics,
      SettingsApplySignal applySignal, SessionPlanner sessionPlanner,
      SessionCounter sessionCounter, AppClock appClock, GamePreferences gamePrefs,
      LanguagePreferences langPrefs, AnalyticsLogger analytics,
      AchievementRepository achievementRepo, TopicRepository topicRepo) {
    return new HomeViewModel(cardRepo, progressRepo, selectedTopics, applySignal, sessionPlanner, sessionCounter, appClock, gamePrefs, langPrefs, analytics, achievementRepo, topicRepo);
  }
}
