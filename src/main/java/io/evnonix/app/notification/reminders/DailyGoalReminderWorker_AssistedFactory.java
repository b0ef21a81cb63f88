/*
 * Declares the assisted factory through which Hilt builds DailyGoalReminderWorker from a Context
 * and WorkerParameters given at run time.
 */
package io.evnonix.app.notification.reminders;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface DailyGoalReminderWorker_AssistedFactory extends WorkerAssistedFactory<DailyGoalReminderWorker> {
}
