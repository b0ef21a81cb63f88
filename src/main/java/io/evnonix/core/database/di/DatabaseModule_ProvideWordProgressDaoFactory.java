/*
 * Provides the WordProgressDao consumed by MiniGameProgressRepository_Factory. Each get resolves a
 * BivrDatabase through the provider given to create and delegates to the module's
 * provideWordProgressDao.
 */
package io.evnonix.core.database.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.evnonix.core.database.BivrDatabase;
import io.evnonix.core.database.dao.WordProgressDao;

public final class DatabaseModule_ProvideWordProgressDaoFactory implements Factory<WordProgressDao> {
  private final Provider<BivrDatabase> dbProvider;

  private DatabaseModule_ProvideWordProgressDaoFactory(Provider<BivrDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public WordProgressDao get() {
    return provideWordProgressDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideWordProgressDaoFactory create(
      Provider<BivrDatabase> dbProvider) {
    return new DatabaseModule_ProvideWordProgressDaoFactory(dbProvider);
  }

  public static WordProgressDao provideWordProgressDao(BivrDatabase db) {
    // checkNotNullFromProvides rejects a null return from DatabaseModule.INSTANCE with an
    // exception, so only a non-null DAO ever reaches the repository.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideWordProgressDao(db));
  }
}
