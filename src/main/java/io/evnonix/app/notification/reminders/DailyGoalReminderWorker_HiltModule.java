/*
 * Adds the DailyGoalReminderWorker assisted factory to Hilt's worker map, keyed by the worker's
 * fully qualified class name, so a lookup by the class name WorkManager records finds this
 * factory.
 */
package io.evnonix.app.notification.reminders;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface DailyGoalReminderWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("io.evnonix.app.notification.reminders.DailyGoalReminderWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(DailyGoalReminderWorker_AssistedFactory factory);
}
