/*
 * Provides the MiniGameProgressDao that MiniGameProgressRepository_Factory consumes. create stores
 * a BivrDatabase provider, and each get resolves the database and calls the module's
 * provideMiniGameProgressDao with it.
 */
package io.evnonix.core.database.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.evnonix.core.database.BivrDatabase;
import io.evnonix.core.database.dao.MiniGameProgressDao;

public final class DatabaseModule_ProvideMiniGameProgressDaoFactory implements Factory<MiniGameProgressDao> {
  private final Provider<BivrDatabase> dbProvider;

  private DatabaseModule_ProvideMiniGameProgressDaoFactory(Provider<BivrDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public MiniGameProgressDao get() {
    return provideMiniGameProgressDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideMiniGameProgressDaoFactory create(
      Provider<BivrDatabase> dbProvider) {
    return new DatabaseModule_ProvideMiniGameProgressDaoFactory(dbProvider);
  }

  public static MiniGameProgressDao provideMiniGameProgressDao(BivrDatabase db) {
    // checkNotNullFromProvides guards the module result and throws if DatabaseModule.INSTANCE
    // yields null, so a missing DAO surfaces during injection and not later inside the repository.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideMiniGameProgressDao(db));
  }
}
