/*
 * Stores StakeViewModel's fully qualified name, the string form of the lazy class key under which
 * KeyModule's true entry is stored.
 */
package io.evnonix.app.stake;

public final class StakeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "io.evnonix.app.stake.StakeViewModel";

  /**
   * Keeps the {@code StakeViewModel} type referenced for the
   * {@code @IntoMap @LazyClassKey} binding in
   * {@code StakeViewModel_HiltModules.KeyModule#provide}.
   */
  static StakeViewModel keepFieldType;
}
