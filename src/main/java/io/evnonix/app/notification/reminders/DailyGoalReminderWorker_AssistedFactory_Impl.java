/*
 * Implements the DailyGoalReminderWorker assisted factory by forwarding to
 * DailyGoalReminderWorker_Factory. WorkManager supplies the Context and WorkerParameters for each
 * run, and the delegate adds the injected dependencies from its providers.
 */
package io.evnonix.app.notification.reminders;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class DailyGoalReminderWorker_AssistedFactory_Impl implements DailyGoalReminderWorker_AssistedFactory {
  private final DailyGoalReminderWorker_Factory delegateFactory;

  DailyGoalReminderWorker_AssistedFactory_Impl(DailyGoalReminderWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  /**
   * Each call builds a new worker, and the delegate asks every one of its providers again.
   */
  @Override
  public DailyGoalReminderWorker create(Context context, WorkerParameters parameters) {
    return delegateFactory.get(context,parameters);
  }

  /**
   * Both static create methods wrap a new implementation in an InstanceFactory; they differ only
   * in whether the returned Provider type is javax.inject or dagger.internal.
   */
  public static Provider<DailyGoalReminderWorker_AssistedFactory> create(
      DailyGoalReminderWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DailyGoalReminderWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<DailyGoalReminderWorker_AssistedFactory> createFactoryProvider(
      DailyGoalReminderWorker_Factory delegateFactory) {
    return InstanceFactory.create(new DailyGoalReminderWorker_AssistedFactory_Impl(delegateFactory));
  }
}
