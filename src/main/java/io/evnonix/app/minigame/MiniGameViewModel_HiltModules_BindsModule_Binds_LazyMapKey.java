/*
 * Holds the class name used as the lazy key for the binds map entry.
 */
package io.evnonix.app.minigame;

public final class MiniGameViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static MiniGameViewModel keepFieldType;

  public static String lazyClassKeyName = "io.evnonix.app.minigame.MiniGameViewModel";
}
