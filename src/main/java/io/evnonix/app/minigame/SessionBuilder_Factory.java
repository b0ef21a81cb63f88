/*
 * Builds a SessionBuilder, which has no dependencies. create always returns one shared factory
 * that its holder class creates on first use, while get makes a new SessionBuilder on each call.
 */
package io.evnonix.app.minigame;

import dagger.internal.Factory;

public final class SessionBuilder_Factory implements Factory<SessionBuilder> {
  @Override
  public SessionBuilder get() {
    return newInstance();
  }

  public static SessionBuilder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static SessionBuilder newInstance() {
    return new SessionBuilder();
  }

  private static final class InstanceHolder {
    static final SessionBuilder_Factory INSTANCE = new SessionBuilder_Factory();
  }
}
