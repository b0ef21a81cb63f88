/*
 * Produces AppReviewManager objects from two providers, the AppReviewPreferences store and the
 * AppClock. Both are resolved at each get() call and handed to newInstance, which wraps the
 * constructor.
 */
package io.evnonix.app.common;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.data.preferences.AppClock;
import io.evnonix.core.data.preferences.AppReviewPreferences;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppReviewManager_Factory implements Factory<AppReviewManager> {
  private final Provider<AppReviewPreferences> preferencesProvider;

  private final Provider<AppClock> appClockProvider;

  private AppReviewManager_Factory(Provider<AppReviewPreferences> preferencesProvider,
      Provider<AppClock> appClockProvider) {
    this.preferencesProvider = preferencesProvider;
    this.appClockProvider = appClockProvider;
  }

  @Override
  public AppReviewManager get() {
    // The preferences are resolved before the clock, matching the constructor's parameter order,
    // and every call returns a separate manager.
    return newInstance(preferencesProvider.get(), appClockProvider.get());
  }

  public static AppReviewManager_Factory create(
      Provider<AppReviewPreferences> preferencesProvider, Provider<AppClock> appClockProvider) {
    return new AppReviewManager_Factory(preferencesProvider, appClockProvider);
  }

  // Direct construction path that skips the providers, for callers that already hold both objects;
  // arguments pass through unchecked.
  public static AppReviewManager newInstance(AppReviewPreferences preferences,
      AppClock appClock) {
    return new AppReviewManager(preferences, appClock);
  }
}
