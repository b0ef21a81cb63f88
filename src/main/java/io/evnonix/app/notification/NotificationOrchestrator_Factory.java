/*
 * Supplies NotificationOrchestrator objects to Dagger with no dependencies: every get or
 * newInstance call constructs a new orchestrator, and create always hands back the same single
 * factory.
 */
package io.evnonix.app.notification;

import dagger.internal.Factory;

public final class NotificationOrchestrator_Factory implements Factory<NotificationOrchestrator> {
  @Override
  public NotificationOrchestrator get() {
    return newInstance();
  }

  public static NotificationOrchestrator_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NotificationOrchestrator newInstance() {
    return new NotificationOrchestrator();
  }

  /**
   * The JVM initializes this holder on first access, so the shared factory is built only when
   * create first runs.
   */
  private static final class InstanceHolder {
    static final NotificationOrchestrator_Factory INSTANCE = new NotificationOrchestrator_Factory();
  }
}
