/*
 * Supplies SettingsApplySignal objects through a single shared factory, built lazily in
 * InstanceHolder, since the signal needs no constructor arguments.
 */
package io.evnonix.core.data.preferences;

import dagger.internal.Factory;

public final class SettingsApplySignal_Factory implements Factory<SettingsApplySignal> {
  @Override
  public SettingsApplySignal get() {
    // Every get creates a new SettingsApplySignal, so callers share one signal only when the
    // binding is scoped.
    return newInstance();
  }

  public static SettingsApplySignal_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SettingsApplySignal newInstance() {
    return new SettingsApplySignal();
  }

  private static final class InstanceHolder {
    static final SettingsApplySignal_Factory INSTANCE = new SettingsApplySignal_Factory();
  }
}
