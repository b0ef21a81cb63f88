/*
 * Declares the assisted factory through which Hilt builds StakeReminderWorker from a run-time
 * Context and WorkerParameters.
 */
package io.evnonix.app.notification.reminders;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface StakeReminderWorker_AssistedFactory extends WorkerAssistedFactory<StakeReminderWorker> {
}
