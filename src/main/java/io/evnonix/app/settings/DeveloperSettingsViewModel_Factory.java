/*
 * Creates DeveloperSettingsViewModel instances for Dagger from thirteen dependencies. These
 * include an Android Context, repositories, preference stores, a clock, a session planner and
 * notification helpers. The factory keeps one Provider per dependency, and get() asks each one for
 * a value and hands all thirteen to newInstance, which calls the view model's constructor. The
 * constructor is private, so wiring code obtains a factory through create, while newInstance
 * serves callers that already hold resolved values. No field changes after construction, so each
 * get() builds a new view model from whatever the providers return at that moment.
 */
package io.evnonix.app.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.app.common.AppReviewManager;
import io.evnonix.app.minigame.SessionPlanner;
import io.evnonix.app.notification.NotificationOrchestrator;
import io.evnonix.app.notification.SystemNotifier;
import io.evnonix.core.achievements.AchievementRepository;
import io.evnonix.core.data.preferences.AppClock;
import io.evnonix.core.data.preferences.GamePreferences;
import io.evnonix.core.data.preferences.SelectedTopics;
import io.evnonix.core.data.preferences.SessionCounter;
import io.evnonix.core.data.preferences.SettingsApplySignal;
import io.evnonix.core.data.repository.CardRepository;
import io.evnonix.core.data.repository.MiniGameProgressRepository;

public final class DeveloperSettingsViewModel_Factory implements Factory<DeveloperSettingsViewModel> {
  /**
   * The Context arrives through a provider like every other dependency. Which Context it is
   * depends on the binding that supplies this provider.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MiniGameProgressRepository> progressRepoProvider;

  private final Provider<CardRepository> cardRepoProvider;

  private final Provider<SessionPlanner> sessionPlannerProvider;

  private final Provider<AchievementRepository> achievementRepoProvider;

  private final Provider<SettingsApplySignal> applySignalProvider;

  private final Provider<AppClock> clockProvider;

  private final Provider<SelectedTopics> selectedTopicsProvider;

  private final Provider<SessionCounter> sessionCounterProvider;

  private final Provider<NotificationOrchestrator> notificationOrchestratorProvider;

  private final Provider<SystemNotifier> systemNotifierProvider;

  private final Provider<GamePreferences> gamePrefsProvider;

  /**
   * This is the last parameter in every list. Adding a dependency means changing the fields, the
   * constructor, create, get() and newInstance together, and keeping the same position in each.
   */
  private final Provider<AppReviewManager> appReviewManagerProvider;

  /**
   * Private, so instances come only from create, which passes its arguments straight through in
   * the same order.
   */
  private DeveloperSettingsViewModel_Factory(Provider<Context> contextProvider,
      Provider<MiniGameProgressRepository> progressRepoProvider,
      Provider<CardRepository> cardRepoProvider,
      Provider<SessionPlanner> sessionPlannerProvider,
      Provider<AchievementRepository> achievementRepoProvider,
      Provider<SettingsApplySignal> applySignalProvider, Provider<AppClock> clockProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<SessionCounter> sessionCounterProvider,
      Provider<NotificationOrchestrator> notificationOrchestratorProvider,
      Provider<SystemNotifier> systemNotifierProvider,
      Provider<GamePreferences> gamePrefsProvider,
      Provider<AppReviewManager> appReviewManagerProvider) {
    this.contextProvider = contextProvider;
    this.progressRepoProvider = progressRepoProvider;
    this.cardRepoProvider = cardRepoProvider;
    this.sessionPlannerProvider = sessionPlannerProvider;
    this.achievementRepoProvider = achievementRepoProvider;
    this.applySignalProvider = applySignalProvider;
    this.clockProvider = clockProvider;
    this.selectedTopicsProvider = selectedTopicsProvider;
    this.sessionCounterProvider = sessionCounterProvider;
    this.notificationOrchestratorProvider = notificationOrchestratorProvider;
    this.systemNotifierProvider = systemNotifierProvider;
    this.gamePrefsProvider = gamePrefsProvider;
    this.appReviewManagerProvider = appReviewManagerProvider;
  }

  @Override
  public DeveloperSettingsViewModel get() {
    // Each of the thirteen providers is queried exactly once per call, in the order the arguments
    // are written. That order must line up with newInstance's parameters.
    return newInstance(contextProvider.get(), progressRepoProvider.get(), cardRepoProvider.get(), sessionPlannerProvider.get(), achievementRepoProvider.get(), applySignalProvider.get(), clockProvider.get(), selectedTopicsProvider.get(), sessionCounterProvider.get(), notificationOrchestratorProvider.get(), systemNotifierProvider.get(), gamePrefsProvider.get(), appReviewManagerProvider.get());
  }

  /**
   * Wraps the thirteen providers in a new factory without calling any of them. No dependency is
   * resolved until get() runs.
   */
  public static DeveloperSettingsViewModel_Factory create(Provider<Context> contextProvider,
      Provider<MiniGameProgressRepository> progressRepoProvider,
      Provider<CardRepository> cardRepoProvider,
      Provider<SessionPlanner> sessionPlannerProvider,
      Provider<AchievementRepository> achievementRepoProvider,
      Provider<SettingsApplySignal> applySignalProvider, Provider<AppClock> clockProvider,
      Provider<SelectedTopics> selectedTopicsProvider,
      Provider<SessionCounter> sessionCounterProvider,
      Provider<NotificationOrchestrator> notificationOrchestratorProvider,
      Provider<SystemNotifier> systemNotifierProvider,
      Provider<GamePreferences> gamePrefsProvider,
      Provider<AppReviewManager> appReviewManagerProvider) {
    return new DeveloperSettingsViewModel_Factory(contextProvider, progressRepoProvider, cardRepoProvider, sessionPlannerProvider, achievementRepoProvider, applySignalProvider, clockProvider, selectedTopicsProvider, sessionCounterProvider, notificationOrchestratorProvider, systemNotifierProvider, gamePrefsProvider, appReviewManagerProvider);
  }

  /**
   * Builds the view model directly from resolved values and bypasses the providers. get()
   * delegates here, so both paths use the same constructor call.
   */
  public static DeveloperSettingsViewModel newInstance(Context context,
      MiniGameProgressRepository progressRepo, CardRepository cardRepo,
      SessionPlanner sessionPlanner, AchievementRepository achievementRepo,
      SettingsApplySignal applySignal, AppClock clock, SelectedTopics selectedTopics,
      SessionCounter sessionCounter, NotificationOrchestrator notificationOrchestrator,
      SystemNotifier systemNotifier, GamePreferences gamePrefs, AppReviewManager appReviewManager) {
    return new DeveloperSettingsViewModel(context, progressRepo, cardRepo, sessionPlanner, achievementRepo, applySignal, clock, selectedTopics, sessionCounter, notificationOrchestrator, systemNotifier, gamePrefs, appReviewManager);
  }
}
