/*
 * Supplies the NotificationPreferencesDao that NotificationScheduleRepository_Factory consumes.
 * The factory holds only a BivrDatabase provider; each get resolves the database and asks
 * DatabaseModule.INSTANCE for the DAO, without keeping the result.
 */
package io.evnonix.core.database.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.evnonix.core.database.BivrDatabase;
import io.evnonix.core.database.dao.NotificationPreferencesDao;

public final class DatabaseModule_ProvideNotificationPreferencesDaoFactory implements Factory<NotificationPreferencesDao> {
  private final Provider<BivrDatabase> dbProvider;

  private DatabaseModule_ProvideNotificationPreferencesDaoFactory(
      Provider<BivrDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public NotificationPreferencesDao get() {
    return provideNotificationPreferencesDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideNotificationPreferencesDaoFactory create(
      Provider<BivrDatabase> dbProvider) {
    return new DatabaseModule_ProvideNotificationPreferencesDaoFactory(dbProvider);
  }

  public static NotificationPreferencesDao provideNotificationPreferencesDao(BivrDatabase db) {
    // Wrapping the module call in checkNotNullFromProvides makes a null return throw at this
    // point, so the schedule repository never gets built around a null DAO.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideNotificationPreferencesDao(db));
  }
}
