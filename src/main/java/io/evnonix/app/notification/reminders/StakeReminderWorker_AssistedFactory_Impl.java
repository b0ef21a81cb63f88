/*
 * Implements the StakeReminderWorker assisted factory by forwarding to
 * StakeReminderWorker_Factory, which joins the per-run Context and WorkerParameters with its
 * injected dependencies.
 */
package io.evnonix.app.notification.reminders;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class StakeReminderWorker_AssistedFactory_Impl implements StakeReminderWorker_AssistedFactory {
  private final StakeReminderWorker_Factory delegateFactory;

  StakeReminderWorker_AssistedFactory_Impl(StakeReminderWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  /**
   * Every call builds a new worker, and the delegate asks each of its providers again.
   */
  @Override
  public StakeReminderWorker create(Context context, WorkerParameters parameters) {
    return delegateFactory.get(context,parameters);
  }

  /**
   * Both static create methods wrap a new implementation in an InstanceFactory; only the returned
   * Provider type differs, javax.inject versus dagger.internal.
   */
  public static Provider<StakeReminderWorker_AssistedFactory> create(
      StakeReminderWorker_Factory delegateFactory) {
    return InstanceFactory.create(new StakeReminderWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<StakeReminderWorker_AssistedFactory> createFactoryProvider(
      StakeReminderWorker_Factory delegateFactory) {
    return InstanceFactory.create(new StakeReminderWorker_AssistedFactory_Impl(delegateFactory));
  }
}
