/*
 * Carries the class name used as BindsModule's map key; the typed field keeps
 * AchievementsViewModel referenced.
 */
package io.evnonix.app.achievements;

public final class AchievementsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.evnonix.app.achievements.AchievementsViewModel";

  static AchievementsViewModel keepFieldType;
}
