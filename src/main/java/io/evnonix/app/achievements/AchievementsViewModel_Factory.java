/*
 * Builds AchievementsViewModel instances for Dagger from a single AchievementRepository provider.
 * create stores the provider, get() resolves it and passes the repository to newInstance, and
 * newInstance holds the one constructor call that both paths share.
 */
package io.evnonix.app.achievements;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.achievements.AchievementRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AchievementsViewModel_Factory implements Factory<AchievementsViewModel> {
  private final Provider<AchievementRepository> repoProvider;

  private AchievementsViewModel_Factory(Provider<AchievementRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public AchievementsViewModel get() {
    // The repository is looked up again on every call, and each call returns a new view model,
    // since nothing is cached in this factory.
    return newInstance(repoProvider.get());
  }

  public static AchievementsViewModel_Factory create(
      Provider<AchievementRepository> repoProvider) {
    return new AchievementsViewModel_Factory(repoProvider);
  }

  public static AchievementsViewModel newInstance(AchievementRepository repo) {
    return new AchievementsViewModel(repo);
  }
}
