/*
 * Supplies AchievementSnapshotProvider instances to Dagger from providers of three DAOs: word
 * progress, card cache and word attempts. create stores the providers, and each get resolves one
 * DAO from each and passes them to newInstance, which calls the constructor in that same order.
 */
package io.evnonix.core.achievements;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.database.dao.CardCacheDao;
import io.evnonix.core.database.dao.WordAttemptDao;
import io.evnonix.core.database.dao.WordProgressDao;

public final class AchievementSnapshotProvider_Factory implements Factory<AchievementSnapshotProvider> {
  private final Provider<WordProgressDao> wordProgressDaoProvider;

  private final Provider<CardCacheDao> cardCacheDaoProvider;

  private final Provider<WordAttemptDao> wordAttemptDaoProvider;

  /**
   * Private; instances come only from create.
   */
  private AchievementSnapshotProvider_Factory(Provider<WordProgressDao> wordProgressDaoProvider,
      Provider<CardCacheDao> cardCacheDaoProvider,
      Provider<WordAttemptDao> wordAttemptDaoProvider) {
    this.wordProgressDaoProvider = wordProgressDaoProvider;
    this.cardCacheDaoProvider = cardCacheDaoProvider;
    this.wordAttemptDaoProvider = wordAttemptDaoProvider;
  }

  @Override
  public AchievementSnapshotProvider get() {
    // DAO order must stay word progress, card cache, word attempt to line up with the constructor
    // parameters.
    return newInstance(wordProgressDaoProvider.get(), cardCacheDaoProvider.get(), wordAttemptDaoProvider.get());
  }

  public static AchievementSnapshotProvider_Factory create(
      Provider<WordProgressDao> wordProgressDaoProvider,
      Provider<CardCacheDao> cardCacheDaoProvider,
      Provider<WordAttemptDao> wordAttemptDaoProvider) {
    return new AchievementSnapshotProvider_Factory(wordProgressDaoProvider, cardCacheDaoProvider, wordAttemptDaoProvider);
  }

  /**
   * Callable directly with existing DAOs, bypassing the providers.
   */
  public static AchievementSnapshotProvider newInstance(WordProgressDao wordProgressDao,
      CardCacheDao cardCacheDao, WordAttemptDao wordAttemptDao) {
    return new AchievementSnapshotProvider(wordProgressDao, cardCacheDao, wordAttemptDao);
  }
}
