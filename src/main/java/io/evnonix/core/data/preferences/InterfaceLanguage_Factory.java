/*
 * Creates an InterfaceLanguage with its no-argument constructor, and create always returns one
 * shared factory.
 */
package io.evnonix.core.data.preferences;

import dagger.internal.Factory;

public final class InterfaceLanguage_Factory implements Factory<InterfaceLanguage> {
  @Override
  public InterfaceLanguage get() {
    return newInstance();
  }

  public static InterfaceLanguage_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static InterfaceLanguage newInstance() {
    // This returns a new object on every call, so two callers asking separately get two different
    // InterfaceLanguage instances.
    return new InterfaceLanguage();
  }

  private static final class InstanceHolder {
    static final InterfaceLanguage_Factory INSTANCE = new InterfaceLanguage_Factory();
  }
}
