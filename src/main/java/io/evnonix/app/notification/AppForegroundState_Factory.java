/*
 * Supplies AppForegroundState objects to Dagger: get and newInstance build a new instance with no
 * dependencies each time, while create always returns one shared factory.
 */
package io.evnonix.app.notification;

import dagger.internal.Factory;

public final class AppForegroundState_Factory implements Factory<AppForegroundState> {
  @Override
  public AppForegroundState get() {
    return newInstance();
  }

  public static AppForegroundState_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppForegroundState newInstance() {
    return new AppForegroundState();
  }

  /**
   * The holder class delays building the shared factory until create first reads INSTANCE.
   */
  private static final class InstanceHolder {
    static final AppForegroundState_Factory INSTANCE = new AppForegroundState_Factory();
  }
}
