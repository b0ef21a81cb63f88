/*
 * Resolves a LearnerProfileDao for Dagger. Each get asks the stored provider for a BivrDatabase
 * and passes it to the module's provideLearnerProfileDao, so the result is whatever that module
 * method returns for that database.
 */
package io.evnonix.core.database.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.evnonix.core.database.BivrDatabase;
import io.evnonix.core.database.dao.LearnerProfileDao;

public final class DatabaseModule_ProvideLearnerProfileDaoFactory implements Factory<LearnerProfileDao> {
  private final Provider<BivrDatabase> dbProvider;

  private DatabaseModule_ProvideLearnerProfileDaoFactory(Provider<BivrDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public LearnerProfileDao get() {
    return provideLearnerProfileDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideLearnerProfileDaoFactory create(
      Provider<BivrDatabase> dbProvider) {
    return new DatabaseModule_ProvideLearnerProfileDaoFactory(dbProvider);
  }

  public static LearnerProfileDao provideLearnerProfileDao(BivrDatabase db) {
    // The DAO from DatabaseModule.INSTANCE goes through checkNotNullFromProvides, which throws on
    // null, so no injected class ever receives a null LearnerProfileDao.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideLearnerProfileDao(db));
  }
}
