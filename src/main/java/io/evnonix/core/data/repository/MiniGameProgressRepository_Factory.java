/*
 * Supplies MiniGameProgressRepository to Dagger from five providers: DAOs for mini-game progress,
 * card progress, word attempts and word progress, plus an AppClock. The constructor is private, so
 * a factory is only obtained through create, which keeps the providers. get resolves all five and
 * forwards them to newInstance, which calls the repository constructor. No repository is kept
 * between calls, so every get returns a new object.
 */
package io.evnonix.core.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.data.preferences.AppClock;
import io.evnonix.core.database.dao.CardProgressDao;
import io.evnonix.core.database.dao.MiniGameProgressDao;
import io.evnonix.core.database.dao.WordAttemptDao;
import io.evnonix.core.database.dao.WordProgressDao;

public final class MiniGameProgressRepository_Factory implements Factory<MiniGameProgressRepository> {
  private final Provider<MiniGameProgressDao> progressDaoProvider;

  private final Provider<CardProgressDao> cardProgressDaoProvider;

  private final Provider<WordAttemptDao> attemptsDaoProvider;

  private final Provider<WordProgressDao> wordProgressDaoProvider;

  private final Provider<AppClock> clockProvider;

  private MiniGameProgressRepository_Factory(Provider<MiniGameProgressDao> progressDaoProvider,
      Provider<CardProgressDao> cardProgressDaoProvider,
      Provider<WordAttemptDao> attemptsDaoProvider,
      Provider<WordProgressDao> wordProgressDaoProvider, Provider<AppClock> clockProvider) {
    this.progressDaoProvider = progressDaoProvider;
    this.cardProgressDaoProvider = cardProgressDaoProvider;
    this.attemptsDaoProvider = attemptsDaoProvider;
    this.wordProgressDaoProvider = wordProgressDaoProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public MiniGameProgressRepository get() {
    // The arguments follow newInstance's parameter order, and each provider's get runs once per
    // call, in that order.
    return newInstance(progressDaoProvider.get(), cardProgressDaoProvider.get(), attemptsDaoProvider.get(), wordProgressDaoProvider.get(), clockProvider.get());
  }

  public static MiniGameProgressRepository_Factory create(
      Provider<MiniGameProgressDao> progressDaoProvider,
      Provider<CardProgressDao> cardProgressDaoProvider,
      Provider<WordAttemptDao> attemptsDaoProvider,
      Provider<WordProgressDao> wordProgressDaoProvider, Provider<AppClock> clockProvider) {
    return new MiniGameProgressRepository_Factory(progressDaoProvider, cardProgressDaoProvider, attemptsDaoProvider, wordProgressDaoProvider, clockProvider);
  }

  /**
   * This static path takes ready-made DAOs and a clock, so the repository can be built without any
   * providers.
   */
  public static MiniGameProgressRepository newInstance(MiniGameProgressDao progressDao,
      CardProgressDao cardProgressDao, WordAttemptDao attemptsDao,
      WordProgressDao wordProgressDao, AppClock clock) {
    return new MiniGameProgressRepository(progressDao, cardProgressDao, attemptsDao, wordProgressDao, clock);
  }
}
