/*
 * Carries the BindsModule map key name; the typed field keeps HomeViewModel referenced.
 */
package io.evnonix.app.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.evnonix.app.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
