/*
 * Hands Dagger a CardProgressDao. get resolves a BivrDatabase through the provider that create
 * stored, then delegates to the module's provideCardProgressDao, repeating the lookup on every
 * call.
 */
package io.evnonix.core.database.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.evnonix.core.database.BivrDatabase;
import io.evnonix.core.database.dao.CardProgressDao;

public final class DatabaseModule_ProvideCardProgressDaoFactory implements Factory<CardProgressDao> {
  private final Provider<BivrDatabase> dbProvider;

  private DatabaseModule_ProvideCardProgressDaoFactory(Provider<BivrDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CardProgressDao get() {
    return provideCardProgressDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideCardProgressDaoFactory create(
      Provider<BivrDatabase> dbProvider) {
    return new DatabaseModule_ProvideCardProgressDaoFactory(dbProvider);
  }

  public static CardProgressDao provideCardProgressDao(BivrDatabase db) {
    // When DatabaseModule.INSTANCE returns null, checkNotNullFromProvides raises an exception here
    // instead of passing null into the objects being injected.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCardProgressDao(db));
  }
}
