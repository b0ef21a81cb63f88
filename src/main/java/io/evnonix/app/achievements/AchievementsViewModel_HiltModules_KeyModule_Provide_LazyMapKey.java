/*
 * Carries the class name used as KeyModule's map key; the typed field keeps AchievementsViewModel
 * referenced.
 */
package io.evnonix.app.achievements;

public final class AchievementsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "io.evnonix.app.achievements.AchievementsViewModel";

  static AchievementsViewModel keepFieldType;
}
