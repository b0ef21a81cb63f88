/*
 * Holds the class name used as the lazy key for the key module's map entry.
 */
package io.evnonix.app.minigame;

public final class MiniGameViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static MiniGameViewModel keepFieldType;

  public static String lazyClassKeyName = "io.evnonix.app.minigame.MiniGameViewModel";
}
