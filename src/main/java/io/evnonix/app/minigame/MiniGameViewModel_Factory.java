/*
 * Builds MiniGameViewModel instances from nineteen providers, one for each constructor dependency.
 * create stores the providers in a new factory. get asks each provider for a value at the moment a
 * view model is requested and hands the values to newInstance, which calls the MiniGameViewModel
 * constructor directly. The providers are the only state and are fixed once the factory exists. No
 * provider is called before get, so building the factory resolves no dependencies.
 */
package io.evnonix.app.minigame;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.app.common.AppReviewManager;
import io.evnonix.app.common.SoundPlayer;
import io.evnonix.app.notification.NotificationOrchestrator;
import io.evnonix.app.notification.SystemNotifier;
import io.evnonix.app.stake.LessonCheckIn;
import io.evnonix.core.achievements.AchievementRepository;
import io.evnonix.core.analytics.AnalyticsLogger;
import io.evnonix.core.analytics.CrashReporter;
import io.evnonix.core.data.network.ConnectivityObserver;
import io.evnonix.core.data.preferences.AppClock;
import io.evnonix.core.data.preferences.LanguagePreferences;
import io.evnonix.core.data.preferences.SelectedTopics;
import io.evnonix.core.data.preferences.SessionCounter;
import io.evnonix.core.data.preferences.SettingsApplySignal;
import io.evnonix.core.data.repository.CardRepository;
import io.evnonix.core.data.repository.MiniGameProgressRepository;
import io.evnonix.core.data.repository.TopicRepository;

public final class MiniGameViewModel_Factory implements Factory<MiniGameViewModel> {
  /**
   * Each provider field is assigned once in the constructor and read only in get. None is checked
   * for null, so a null provider surfaces as a NullPointerException on the first get rather than
   * at construction.
   */
  private final Provider<Context> contextProvider;

  private final Provider<CardRepository> cardRepoProvider;

  private final Provider<MiniGameProgressRepository> progressRepoProvider;

  /**
   * A SessionPlanner can come from SessionPlanner_Factory below, which resolves its own five
   * providers each time it is asked.
   */
  private final Provider<SessionPlanner> sessionPlannerProvider;

  private final Provider<SelectedTopics> selectedTopicsProvider;

  private final Provider<SettingsApplySignal> applySignalProvider;

  private final Provider<AchievementRepository> achievementRepoProvider;

  private final Provider<TopicRepository> topicRepositoryProvider;

  private final Provider<LanguagePreferences> languagePrefsProvider;

  private final Provider<SessionCounter> sessionCounterProvider;

  private final Provider<NotificationOrchestrator> notificationOrchestratorProvider;

  private final Provider<SystemNotifier> systemNotifierProvider;

  private final Provider<AppClock> appClockProvider;

  private final Provider<AnalyticsLogger> analyticsProvider;

  private final Provider<SoundPlayer> soundPlayerProvider;

  private final Provider<AppReviewManager> appReviewManagerProvider;

  private final Provider<CrashReporter> crashReporterProvider;

  private final Provider<LessonCheckIn> lessonCheckInProvider;

  private final Provider<ConnectivityObserver> connectivityProvider;

  /**
   * The constructor is private, so create is the only way to obtain a factory. Parameters arrive
   * in the same order as the view model's constructor, and every field must be set here because
   * all of them are final.
   */
  private MiniGameViewModel_Factory(Provider<Context> contextProvider,
      Provider<CardRepository> cardRepoProvider,
      Provider<MiniGameProgressRepository> progressRepoProvider,
      Provider<SessionPlanner> sessionPlannerProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<SettingsApplySignal> applySignalProvider,
      Provider<AchievementRepository> achievementRepoProvider,
      Provider<TopicRepository> topicRepositoryProvider,
      Provider<LanguagePreferences> languagePrefsProvider,
      Provider<SessionCounter> sessionCounterProvider,
      Provider<NotificationOrchestrator> notificationOrchestratorProvider,
      Provider<SystemNotifier> systemNotifierProvider, Provider<AppClock> appClockProvider,
      Provider<AnalyticsLogger> analyticsProvider, Provider<SoundPlayer> soundPlayerProvider,
      Provider<AppReviewManager> appReviewManagerProvider,
      Provider<CrashReporter> crashReporterProvider,
      Provider<LessonCheckIn> lessonCheckInProvider,
      Provider<ConnectivityObserver> connectivityProvider) {
    this.contextProvider = contextProvider;
    this.cardRepoProvider = cardRepoProvider;
    this.progressRepoProvider = progressRepoProvider;
    this.sessionPlannerProvider = sessionPlannerProvider;
    this.selectedTopicsProvider = selectedTopicsProvider;
    this.applySignalProvider = applySignalProvider;
    this.achievementRepoProvider = achievementRepoProvider;
    this.topicRepositoryProvider = topicRepositoryProvider;
    this.languagePrefsProvider = languagePrefsProvider;
    this.sessionCounterProvider = sessionCounterProvider;
    this.notificationOrchestratorProvider = notificationOrchestratorProvider;
    this.systemNotifierProvider = systemNotifierProvider;
    this.appClockProvider = appClockProvider;
    this.analyticsProvider = analyticsProvider;
    this.soundPlayerProvider = soundPlayerProvider;
    this.appReviewManagerProvider = appReviewManagerProvider;
    this.crashReporterProvider = crashReporterProvider;
    this.lessonCheckInProvider = lessonCheckInProvider;
    this.connectivityProvider = connectivityProvider;
  }

  /**
   * Every call resolves all nineteen providers again and returns a new view model, so whether two
   * view models share a repository or clock depends entirely on how each provider is scoped.
   * Providers are called left to right. If one throws, the exception propagates, no view model is
   * built, and values already fetched from earlier providers are dropped.
   */
  @Override
  public MiniGameViewModel get() {
    // The argument order mirrors newInstance's parameter list, so keep both lists aligned whenever
    // a dependency is added or removed.
    return newInstance(contextProvider.get(), cardRepoProvider.get(), progressRepoProvider.get(), sessionPlannerProvider.get(), selectedTopicsProvider.get(), applySignalProvider.get(), achievementRepoProvider.get(), topicRepositoryProvider.get(), languagePrefsProvider.get(), sessionCounterProvider.get(), notificationOrchestratorProvider.get(), systemNotifierProvider.get(), appClockProvider.get(), analyticsProvider.get(), soundPlayerProvider.get(), appReviewManagerProvider.get(), crashReporterProvider.get(), lessonCheckInProvider.get(), connectivityProvider.get());
  }

  /**
   * Returns a new factory on every call, unlike the parameterless factories in this package, which
   * share one held instance. The providers are stored exactly as given, without wrapping.
   */
  public static MiniGameViewModel_Factory create(Provider<Context> contextProvider,
      Provider<CardRepository> cardRepoProvider,
      Provider<MiniGameProgressRepository> progressRepoProvider,
      Provider<SessionPlanner> sessionPlannerProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<SettingsApplySignal> applySignalProvider,
      Provider<AchievementRepository> achievementRepoProvider,
      Provider<TopicRepository> topicRepositoryProvider,
      Provider<LanguagePreferences> languagePrefsProvider,
      Provider<SessionCounter> sessionCounterProvider,
      Provider<NotificationOrchestrator> notificationOrchestratorProvider,
      Provider<SystemNotifier> systemNotifierProvider, Provider<AppClock> appClockProvider,
      Provider<AnalyticsLogger> analyticsProvider, Provider<SoundPlayer> soundPlayerProvider,
      Provider<AppReviewManager> appReviewManagerProvider,
      Provider<CrashReporter> crashReporterProvider,
      Provider<LessonCheckIn> lessonCheckInProvider,
      Provider<ConnectivityObserver> connectivityProvider) {
    return new MiniGameViewModel_Factory(contextProvider, cardRepoProvider, progressRepoProvider, sessionPlannerProvider, selectedTopicsProvider, applySignalProvider, achievementRepoProvider, topicRepositoryProvider, languagePrefsProvider, sessionCounterProvider, notificationOrchestratorProvider, systemNotifierProvider, appClockProvider, analyticsProvider, soundPlayerProvider, appReviewManagerProvider, crashReporterProvider, lessonCheckInProvider, connectivityProvider);
  }

  /**
   * Builds a view model from dependencies that are already resolved, skipping the providers
   * entirely, so get and any direct caller share one construction path.
   */
  public static MiniGameViewModel newInstance(Context context, CardRepository cardRepo,
      MiniGameProgressRepository progressRepo, SessionPlanner sessionPlanner,
      SelectedTopics selectedTopics, SettingsApplySignal applySignal,
      AchievementRepository achievementRepo, TopicRepository topicRepository,
      LanguagePreferences languagePrefs, SessionCounter sessionCounter,
      NotificationOrchestrator notificationOrchestrator, SystemNotifier systemNotifier,
      AppClock appClock, AnalyticsLogger analytics, SoundPlayer soundPlayer,
      AppReviewManager appReviewManager, CrashReporter crashReporter,
      LessonCheckIn lessonCheckIn, ConnectivityObserver connectivity) {
    // Arguments pass straight through in parameter order, and no checks happen at this step.
    return new MiniGameViewModel(context, cardRepo, progressRepo, sessionPlanner, selectedTopics, applySignal, achievementRepo, topicRepository, languagePrefs, sessionCounter, notificationOrchestrator, systemNotifier, appClock, analytics, soundPlayer, appReviewManager, crashReporter, lessonCheckIn, connectivity);
  }
}
