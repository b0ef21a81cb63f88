/*
 * Exposes the card cache DAO to Dagger. Each get takes a BivrDatabase from the stored provider and
 * asks DatabaseModule's INSTANCE for the DAO, and this factory keeps no DAO of its own.
 */
package io.evnonix.core.database.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import io.evnonix.core.database.BivrDatabase;
import io.evnonix.core.database.dao.CardCacheDao;

public final class DatabaseModule_ProvideCardCacheDaoFactory implements Factory<CardCacheDao> {
  private final Provider<BivrDatabase> dbProvider;

  private DatabaseModule_ProvideCardCacheDaoFactory(Provider<BivrDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CardCacheDao get() {
    return provideCardCacheDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideCardCacheDaoFactory create(Provider<BivrDatabase> dbProvider) {
    return new DatabaseModule_ProvideCardCacheDaoFactory(dbProvider);
  }

  public static CardCacheDao provideCardCacheDao(BivrDatabase db) {
    // Dagger's checkNotNullFromProvides throws if the module method returns null, so a null DAO
    // fails here and not at its first use.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideCardCacheDao(db));
  }
}
