/*
 * Builds StakeReminderWorker instances from the Context and WorkerParameters that WorkManager
 * passes for each run, plus four injected dependencies held as providers: StakeChain, Wallet,
 * NotificationToggleStore and SystemNotifier. It does not implement Dagger's Factory because the
 * run-time arguments are needed; StakeReminderWorker_AssistedFactory_Impl calls get with them, and
 * get forwards everything to newInstance.
 */
package io.evnonix.app.notification.reminders;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import io.evnonix.app.notification.SystemNotifier;
import io.evnonix.app.stake.StakeChain;
import io.evnonix.core.chain.Wallet;
import io.evnonix.core.data.preferences.NotificationToggleStore;

public final class StakeReminderWorker_Factory {
  /**
   * The four providers are stored at construction and read only in get, so creating this factory
   * builds no dependencies.
   */
  private final Provider<StakeChain> chainProvider;

  private final Provider<Wallet> walletProvider;

  private final Provider<NotificationToggleStore> preferencesProvider;

  private final Provider<SystemNotifier> systemNotifierProvider;

  private StakeReminderWorker_Factory(Provider<StakeChain> chainProvider,
      Provider<Wallet> walletProvider, Provider<NotificationToggleStore> preferencesProvider,
      Provider<SystemNotifier> systemNotifierProvider) {
    this.chainProvider = chainProvider;
    this.walletProvider = walletProvider;
    this.preferencesProvider = preferencesProvider;
    this.systemNotifierProvider = systemNotifierProvider;
  }

  /**
   * Reads all four providers on every call and passes their values by position after appContext
   * and params, in the order chain, wallet, preferences, notifier.
   */
  public StakeReminderWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, chainProvider.get(), walletProvider.get(), preferencesProvider.get(), systemNotifierProvider.get());
  }

  public static StakeReminderWorker_Factory create(Provider<StakeChain> chainProvider,
      Provider<Wallet> walletProvider, Provider<NotificationToggleStore> preferencesProvider,
      Provider<SystemNotifier> systemNotifierProvider) {
    return new StakeReminderWorker_Factory(chainProvider, walletProvider, preferencesProvider, systemNotifierProvider);
  }

  /**
   * Builds the worker directly from ready dependencies; the Context and WorkerParameters still
   * come from the WorkManager run.
   */
  public static StakeReminderWorker newInstance(Context appContext, WorkerParameters params,
      StakeChain chain, Wallet wallet, NotificationToggleStore preferences,
      SystemNotifier systemNotifier) {
    return new StakeReminderWorker(appContext, params, chain, wallet, preferences, systemNotifier);
  }
}
