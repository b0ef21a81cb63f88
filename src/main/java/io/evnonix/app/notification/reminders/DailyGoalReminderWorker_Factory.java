/*
 * Builds DailyGoalReminderWorker instances by combining the two values WorkManager supplies per
 * run, the application Context and WorkerParameters, with eight injected dependencies held as
 * providers: notification toggles, game preferences, mini-game progress, notification schedules, a
 * clock, the SystemNotifier, the StakeChain and the Wallet. It does not implement Dagger's Factory
 * because a worker cannot be built without those run-time arguments;
 * DailyGoalReminderWorker_AssistedFactory_Impl calls get with them. create stores the providers,
 * and each get reads every provider once and passes everything to newInstance in constructor
 * order.
 */
package io.evnonix.app.notification.reminders;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import io.evnonix.app.notification.SystemNotifier;
import io.evnonix.app.stake.StakeChain;
import io.evnonix.core.chain.Wallet;
import io.evnonix.core.data.preferences.AppClock;
import io.evnonix.core.data.preferences.GamePreferences;
import io.evnonix.core.data.preferences.NotificationToggleStore;
import io.evnonix.core.data.repository.MiniGameProgressRepository;
import io.evnonix.core.data.repository.NotificationScheduleRepository;

public final class DailyGoalReminderWorker_Factory {
  /**
   * The eight provider fields are read only in get, never in the constructor, so building this
   * factory creates none of the dependencies.
   */
  private final Provider<NotificationToggleStore> notificationPreferencesProvider;

  private final Provider<GamePreferences> gamePreferencesProvider;

  private final Provider<MiniGameProgressRepository> progressRepositoryProvider;

  private final Provider<NotificationScheduleRepository> notificationScheduleRepoProvider;

  private final Provider<AppClock> clockProvider;

  private final Provider<SystemNotifier> systemNotifierProvider;

  private final Provider<StakeChain> chainProvider;

  private final Provider<Wallet> walletProvider;

  private DailyGoalReminderWorker_Factory(
      Provider<NotificationToggleStore> notificationPreferencesProvider,
      Provider<GamePreferences> gamePreferencesProvider,
      Provider<MiniGameProgressRepository> progressRepositoryProvider,
      Provider<NotificationScheduleRepository> notificationScheduleRepoProvider,
      Provider<AppClock> clockProvider, Provider<SystemNotifier> systemNotifierProvider,
      Provider<StakeChain> chainProvider, Provider<Wallet> walletProvider) {
    this.notificationPreferencesProvider = notificationPreferencesProvider;
    this.gamePreferencesProvider = gamePreferencesProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.notificationScheduleRepoProvider = notificationScheduleRepoProvider;
    this.clockProvider = clockProvider;
    this.systemNotifierProvider = systemNotifierProvider;
    this.chainProvider = chainProvider;
    this.walletProvider = walletProvider;
  }

  /**
   * All eight providers are read on every call, whatever the worker later uses; values are passed
   * by position, with appContext and params first, then the dependencies in field order.
   */
  public DailyGoalReminderWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, notificationPreferencesProvider.get(), gamePreferencesProvider.get(), progressRepositoryProvider.get(), notificationScheduleRepoProvider.get(), clockProvider.get(), systemNotifierProvider.get(), chainProvider.get(), walletProvider.get());
  }

  /**
   * The constructor is private, so the component builds every instance of this factory through
   * this method.
   */
  public static DailyGoalReminderWorker_Factory create(
      Provider<NotificationToggleStore> notificationPreferencesProvider,
      Provider<GamePreferences> gamePreferencesProvider,
      Provider<MiniGameProgressRepository> progressRepositoryProvider,
      Provider<NotificationScheduleRepository> notificationScheduleRepoProvider,
      Provider<AppClock> clockProvider, Provider<SystemNotifier> systemNotifierProvider,
      Provider<StakeChain> chainProvider, Provider<Wallet> walletProvider) {
    return new DailyGoalReminderWorker_Factory(notificationPreferencesProvider, gamePreferencesProvider, progressRepositoryProvider, notificationScheduleRepoProvider, clockProvider, systemNotifierProvider, chainProvider, walletProvider);
  }

  /**
   * Builds the worker directly when a caller already holds every dependency; the Context and
   * WorkerParameters still have to come from the WorkManager run.
   */
  public static DailyGoalReminderWorker newInstance(Context appContext, WorkerParameters params,
      NotificationToggleStore notificationPreferences, GamePreferences gamePreferences,
      MiniGameProgressRepository progressRepository,
      NotificationScheduleRepository notificationScheduleRepo, AppClock clock,
      SystemNotifier systemNotifier, StakeChain chain, Wallet wallet) {
    return new DailyGoalReminderWorker(appContext, params, notificationPreferences, gamePreferences, progressRepository, notificationScheduleRepo, clock, systemNotifier, chain, wallet);
  }
}
