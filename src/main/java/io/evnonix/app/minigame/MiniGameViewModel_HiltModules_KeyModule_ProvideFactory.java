/*
 * Supplies the constant true for the key module's map entry through one shared factory instance
 * that delegates to KeyModule.provide.
 */
package io.evnonix.app.minigame;

import dagger.internal.Factory;

public final class MiniGameViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MiniGameViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MiniGameViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class initialization runs only once, so every create call returns the same instance.
   */
  private static final class InstanceHolder {
    static final MiniGameViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MiniGameViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
