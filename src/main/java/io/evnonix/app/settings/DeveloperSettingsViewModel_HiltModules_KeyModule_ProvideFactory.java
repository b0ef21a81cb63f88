/*
 * Supplies KeyModule's Boolean to Dagger as a factory, and get() and provide() both return true.
 * create always hands out the single instance in InstanceHolder, which the JVM initializes on
 * first access.
 */
package io.evnonix.app.settings;

import dagger.internal.Factory;

public final class DeveloperSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeveloperSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeveloperSettingsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final DeveloperSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeveloperSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
