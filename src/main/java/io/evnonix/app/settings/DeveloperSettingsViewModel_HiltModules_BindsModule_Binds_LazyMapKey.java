/*
 * Holds, as a string, the lazy map key name for the BindsModule binding of
 * DeveloperSettingsViewModel.
 */
package io.evnonix.app.settings;

public final class DeveloperSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.evnonix.app.settings.DeveloperSettingsViewModel";

  static DeveloperSettingsViewModel keepFieldType;
}
