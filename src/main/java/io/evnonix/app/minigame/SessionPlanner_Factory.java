/*
 * Builds a SessionPlanner from five providers: a SessionBuilder, the mini-game progress
 * repository, a clock, a session counter and game preferences. create stores the providers, get
 * resolves each one at request time and passes the values to newInstance, and newInstance calls
 * the constructor.
 */
package io.evnonix.app.minigame;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.data.preferences.AppClock;
import io.evnonix.core.data.preferences.GamePreferences;
import io.evnonix.core.data.preferences.SessionCounter;
import io.evnonix.core.data.repository.MiniGameProgressRepository;

public final class SessionPlanner_Factory implements Factory<SessionPlanner> {
  private final Provider<SessionBuilder> sessionBuilderProvider;

  private final Provider<MiniGameProgressRepository> progressRepoProvider;

  private final Provider<AppClock> clockProvider;

  private final Provider<SessionCounter> sessionCounterProvider;

  private final Provider<GamePreferences> gamePrefsProvider;

  private SessionPlanner_Factory(Provider<SessionBuilder> sessionBuilderProvider,
      Provider<MiniGameProgressRepository> progressRepoProvider, Provider<AppClock> clockProvider,
      Provider<SessionCounter> sessionCounterProvider,
      Provider<GamePreferences> gamePrefsProvider) {
    this.sessionBuilderProvider = sessionBuilderProvider;
    this.progressRepoProvider = progressRepoProvider;
    this.clockProvider = clockProvider;
    this.sessionCounterProvider = sessionCounterProvider;
    this.gamePrefsProvider = gamePrefsProvider;
  }

  /**
   * Each call fetches fresh values from all five providers in constructor order and returns a new
   * planner. Whether the SessionBuilder is shared depends on the provider passed in; for example,
   * a provider backed by SessionBuilder_Factory yields a new builder every time.
   */
  @Override
  public SessionPlanner get() {
    return newInstance(sessionBuilderProvider.get(), progressRepoProvider.get(), clockProvider.get(), sessionCounterProvider.get(), gamePrefsProvider.get());
  }

  /**
   * Returns a new factory per call. Providers are not checked for null, so a null provider fails
   * only when get runs.
   */
  public static SessionPlanner_Factory create(
      Provider<SessionBuilder> sessionBuilderProvider,
      Provider<MiniGameProgressRepository> progressRepoProvider, Provider<AppClock> clockProvider,
      Provider<SessionCounter> sessionCounterProvider,
      Provider<GamePreferences> gamePrefsProvider) {
    return new SessionPlanner_Factory(sessionBuilderProvider, progressRepoProvider, clockProvider, sessionCounterProvider, gamePrefsProvider);
  }

  public static SessionPlanner newInstance(SessionBuilder sessionBuilder,
      MiniGameProgressRepository progressRepo, AppClock clock, SessionCounter sessionCounter,
      GamePreferences gamePrefs) {
    return new SessionPlanner(sessionBuilder, progressRepo, clock, sessionCounter, gamePrefs);
  }
}
