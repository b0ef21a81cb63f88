/*
 * Dagger factory for KeyModule's constant true entry: create returns one shared instance, built
 * lazily through the holder class, and get delegates to KeyModule.provide.
 */
package io.evnonix.app.stake;

import dagger.internal.Factory;

public final class StakeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StakeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StakeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final StakeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StakeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
