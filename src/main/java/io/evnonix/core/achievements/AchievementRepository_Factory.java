/*
 * Builds AchievementRepository instances for Dagger from providers of the achievement
 * orchestrator, snapshot provider, achievement DAO and app icon manager. create only stores the
 * four providers; each get resolves them in constructor order and hands the results to
 * newInstance, which calls the constructor. No instance is cached in this factory, so each get
 * call builds a new repository object.
 */
package io.evnonix.core.achievements;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.achievements.orchestrator.AchievementOrchestrator;
import io.evnonix.core.database.dao.AchievementDao;

public final class AchievementRepository_Factory implements Factory<AchievementRepository> {
  private final Provider<AchievementOrchestrator> orchestratorProvider;

  private final Provider<AchievementSnapshotProvider> snapshotProvider;

  private final Provider<AchievementDao> achievementDaoProvider;

  private final Provider<AppIconManager> appIconManagerProvider;

  private AchievementRepository_Factory(Provider<AchievementOrchestrator> orchestratorProvider,
      Provider<AchievementSnapshotProvider> snapshotProvider,
      Provider<AchievementDao> achievementDaoProvider,
      Provider<AppIconManager> appIconManagerProvider) {
    this.orchestratorProvider = orchestratorProvider;
    this.snapshotProvider = snapshotProvider;
    this.achievementDaoProvider = achievementDaoProvider;
    this.appIconManagerProvider = appIconManagerProvider;
  }

  @Override
  public AchievementRepository get() {
    // The snapshotProvider field is a Provider of AchievementSnapshotProvider, so get on it yields
    // that snapshot object, which the repository receives as its second argument.
    return newInstance(orchestratorProvider.get(), snapshotProvider.get(), achievementDaoProvider.get(), appIconManagerProvider.get());
  }

  public static AchievementRepository_Factory create(
      Provider<AchievementOrchestrator> orchestratorProvider,
      Provider<AchievementSnapshotProvider> snapshotProvider,
      Provider<AchievementDao> achievementDaoProvider,
      Provider<AppIconManager> appIconManagerProvider) {
    return new AchievementRepository_Factory(orchestratorProvider, snapshotProvider, achievementDaoProvider, appIconManagerProvider);
  }

  /**
   * Static entry point that skips the providers and takes already built dependencies.
   */
  public static AchievementRepository newInstance(AchievementOrchestrator orchestrator,
      AchievementSnapshotProvider snapshotProvider, AchievementDao achievementDao,
      AppIconManager appIconManager) {
    return new AchievementRepository(orchestrator, snapshotProvider, achievementDao, appIconManager);
  }
}
