/*
 * Yields the WordAttemptDao used by MiniGameProgressRepository_Factory. get resolves a
 * BivrDatabase from the stored provider and forwards it to the module's provideWordAttemptDao each
 * time it is called.
 */
package io.evnonix.core.database.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.evnonix.core.database.BivrDatabase;
import io.evnonix.core.database.dao.WordAttemptDao;

public final class DatabaseModule_ProvideWordAttemptDaoFactory implements Factory<WordAttemptDao> {
  private final Provider<BivrDatabase> dbProvider;

  private DatabaseModule_ProvideWordAttemptDaoFactory(Provider<BivrDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public WordAttemptDao get() {
    return provideWordAttemptDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideWordAttemptDaoFactory create(
      Provider<BivrDatabase> dbProvider) {
    return new DatabaseModule_ProvideWordAttemptDaoFactory(dbProvider);
  }

  public static WordAttemptDao provideWordAttemptDao(BivrDatabase db) {
    // A null from DatabaseModule.INSTANCE makes checkNotNullFromProvides throw, so injection stops
    // here and a null DAO is never passed on.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideWordAttemptDao(db));
  }
}
