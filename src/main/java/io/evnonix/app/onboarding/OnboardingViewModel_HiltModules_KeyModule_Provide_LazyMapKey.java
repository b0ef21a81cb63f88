/*
 * Holds, as a string, the lazy map key name for the KeyModule binding of OnboardingViewModel.
 */
package io.evnonix.app.onboarding;

public final class OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "io.evnonix.app.onboarding.OnboardingViewModel";

  static OnboardingViewModel keepFieldType;
}
