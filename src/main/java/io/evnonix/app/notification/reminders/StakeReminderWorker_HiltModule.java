/*
 * Adds the StakeReminderWorker assisted factory to Hilt's worker map, keyed by the worker's fully
 * qualified class name, so a lookup by that name finds it.
 */
package io.evnonix.app.notification.reminders;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface StakeReminderWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("io.evnonix.app.notification.reminders.StakeReminderWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(StakeReminderWorker_AssistedFactory factory);
}
