/*
 * Holds, as a string, the lazy map key name for the BindsModule binding of SettingsViewModel.
 */
package io.evnonix.app.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.evnonix.app.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
