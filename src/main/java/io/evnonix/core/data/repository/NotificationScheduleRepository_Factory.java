/*
 * Gives Dagger a NotificationScheduleRepository built around a NotificationPreferencesDao. create
 * keeps the DAO provider, and every get call asks it for a DAO and constructs a repository through
 * newInstance.
 */
package io.evnonix.core.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.database.dao.NotificationPreferencesDao;

public final class NotificationScheduleRepository_Factory implements Factory<NotificationScheduleRepository> {
  private final Provider<NotificationPreferencesDao> daoProvider;

  private NotificationScheduleRepository_Factory(
      Provider<NotificationPreferencesDao> daoProvider) {
    this.daoProvider = daoProvider;
  }

  @Override
  public NotificationScheduleRepository get() {
    // Nothing is cached in this factory, so each repeated get builds a separate repository over
    // whatever DAO the provider returns.
    return newInstance(daoProvider.get());
  }

  public static NotificationScheduleRepository_Factory create(
      Provider<NotificationPreferencesDao> daoProvider) {
    return new NotificationScheduleRepository_Factory(daoProvider);
  }

  public static NotificationScheduleRepository newInstance(NotificationPreferencesDao dao) {
    return new NotificationScheduleRepository(dao);
  }
}
