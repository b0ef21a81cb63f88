/*
 * Builds NotificationViewModel objects for Dagger from two providers, one for
 * NotificationOrchestrator and one for AppReviewManager. create only stores the providers without
 * calling them; each get asks both providers for a value and passes the pair to newInstance, which
 * calls the view model constructor.
 */
package io.evnonix.app.notification;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.app.common.AppReviewManager;

public final class NotificationViewModel_Factory implements Factory<NotificationViewModel> {
  private final Provider<NotificationOrchestrator> orchestratorProvider;

  private final Provider<AppReviewManager> appReviewManagerProvider;

  private NotificationViewModel_Factory(Provider<NotificationOrchestrator> orchestratorProvider,
      Provider<AppReviewManager> appReviewManagerProvider) {
    this.orchestratorProvider = orchestratorProvider;
    this.appReviewManagerProvider = appReviewManagerProvider;
  }

  /**
   * The orchestrator is fetched before the review manager, matching the constructor's parameter
   * order; each call returns a new view model.
   */
  @Override
  public NotificationViewModel get() {
    return newInstance(orchestratorProvider.get(), appReviewManagerProvider.get());
  }

  public static NotificationViewModel_Factory create(
      Provider<NotificationOrchestrator> orchestratorProvider,
      Provider<AppReviewManager> appReviewManagerProvider) {
    return new NotificationViewModel_Factory(orchestratorProvider, appReviewManagerProvider);
  }

  /**
   * Builds the view model directly when the caller already holds both dependencies, skipping the
   * providers.
   */
  public static NotificationViewModel newInstance(NotificationOrchestrator orchestrator,
      AppReviewManager appReviewManager) {
    return new NotificationViewModel(orchestrator, appReviewManager);
  }
}
