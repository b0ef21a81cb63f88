/*
 * Hands Dagger a new LogcatAnalyticsLogger on every get call, using its no-argument constructor.
 */
package io.evnonix.core.analytics;

import dagger.internal.Factory;

public final class LogcatAnalyticsLogger_Factory implements Factory<LogcatAnalyticsLogger> {
  @Override
  public LogcatAnalyticsLogger get() {
    return newInstance();
  }

  public static LogcatAnalyticsLogger_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LogcatAnalyticsLogger newInstance() {
    return new LogcatAnalyticsLogger();
  }

  private static final class InstanceHolder {
    /**
     * The holder class builds the shared factory the first time create touches it, and JVM class
     * initialization makes that happen only once.
     */
    static final LogcatAnalyticsLogger_Factory INSTANCE = new LogcatAnalyticsLogger_Factory();
  }
}
