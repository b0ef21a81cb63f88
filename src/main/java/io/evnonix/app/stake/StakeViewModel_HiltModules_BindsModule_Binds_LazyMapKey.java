/*
 * Holds StakeViewModel's fully qualified class name, the string form of the lazy class key used by
 * BindsModule's map entry.
 */
package io.evnonix.app.stake;

public final class StakeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.evnonix.app.stake.StakeViewModel";

  /**
   * Keeps the {@code StakeViewModel} type referenced for the
   * {@code @IntoMap @LazyClassKey} binding in
   * {@code StakeViewModel_HiltModules.BindsModule#binds}.
   */
  static StakeViewModel keepFieldType;
}
