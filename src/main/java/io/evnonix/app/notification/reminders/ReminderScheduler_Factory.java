/*
 * Builds ReminderScheduler objects for Dagger from a Context provider and a
 * NotificationScheduleRepository provider. create only stores the two providers; each get reads
 * both and passes them to newInstance, which calls the ReminderScheduler constructor, so every
 * call yields a new scheduler.
 */
package io.evnonix.app.notification.reminders;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.data.repository.NotificationScheduleRepository;

public final class ReminderScheduler_Factory implements Factory<ReminderScheduler> {
  private final Provider<Context> contextProvider;

  private final Provider<NotificationScheduleRepository> notificationScheduleRepoProvider;

  private ReminderScheduler_Factory(Provider<Context> contextProvider,
      Provider<NotificationScheduleRepository> notificationScheduleRepoProvider) {
    this.contextProvider = contextProvider;
    this.notificationScheduleRepoProvider = notificationScheduleRepoProvider;
  }

  /**
   * The context is fetched before the schedule repository, matching the constructor's parameter
   * order.
   */
  @Override
  public ReminderScheduler get() {
    return newInstance(contextProvider.get(), notificationScheduleRepoProvider.get());
  }

  public static ReminderScheduler_Factory create(Provider<Context> contextProvider,
      Provider<NotificationScheduleRepository> notificationScheduleRepoProvider) {
    return new ReminderScheduler_Factory(contextProvider, notificationScheduleRepoProvider);
  }

  /**
   * Builds a scheduler from ready dependencies, skipping the providers.
   */
  public static ReminderScheduler newInstance(Context context,
      NotificationScheduleRepository notificationScheduleRepo) {
    return new ReminderScheduler(context, notificationScheduleRepo);
  }
}
