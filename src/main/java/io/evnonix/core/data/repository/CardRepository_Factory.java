/*
 * Builds CardRepository objects for Dagger from four providers: a remote card source, a card cache
 * DAO, language preferences and a ContentCacheState. The constructor is private, so create is the
 * only way to get a factory, and it just stores the providers. Each get call then resolves all
 * four providers and passes the results to newInstance, which calls the repository constructor.
 */
package io.evnonix.core.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.data.preferences.LanguagePreferences;
import io.evnonix.core.database.dao.CardCacheDao;
import io.evnonix.core.network.supabase.CardsRemoteDataSource;

public final class CardRepository_Factory implements Factory<CardRepository> {
  private final Provider<CardsRemoteDataSource> remoteProvider;

  private final Provider<CardCacheDao> daoProvider;

  private final Provider<LanguagePreferences> languagePrefsProvider;

  private final Provider<ContentCacheState> cacheStateProvider;

  private CardRepository_Factory(Provider<CardsRemoteDataSource> remoteProvider,
      Provider<CardCacheDao> daoProvider, Provider<LanguagePreferences> languagePrefsProvider,
      Provider<ContentCacheState> cacheStateProvider) {
    this.remoteProvider = remoteProvider;
    this.daoProvider = daoProvider;
    this.languagePrefsProvider = languagePrefsProvider;
    this.cacheStateProvider = cacheStateProvider;
  }

  @Override
  public CardRepository get() {
    // Java evaluates the arguments left to right, so the providers are asked in this order. Each
    // call builds a new CardRepository, because the factory keeps none; whether parts are shared
    // depends on what the providers return.
    return newInstance(remoteProvider.get(), daoProvider.get(), languagePrefsProvider.get(), cacheStateProvider.get());
  }

  public static CardRepository_Factory create(Provider<CardsRemoteDataSource> remoteProvider,
      Provider<CardCacheDao> daoProvider, Provider<LanguagePreferences> languagePrefsProvider,
      Provider<ContentCacheState> cacheStateProvider) {
    return new CardRepository_Factory(remoteProvider, daoProvider, languagePrefsProvider, cacheStateProvider);
  }

  public static CardRepository newInstance(CardsRemoteDataSource remote, CardCacheDao dao,
      LanguagePreferences languagePrefs, ContentCacheState cacheState) {
    return new CardRepository(remote, dao, languagePrefs, cacheState);
  }
}
