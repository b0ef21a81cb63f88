/*
 * Builds a LogcatCrashReporter on each get call, and create always returns the same factory object
 * because no dependencies need to be captured.
 */
package io.evnonix.core.analytics;

import dagger.internal.Factory;

public final class LogcatCrashReporter_Factory implements Factory<LogcatCrashReporter> {
  @Override
  public LogcatCrashReporter get() {
    return newInstance();
  }

  public static LogcatCrashReporter_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static LogcatCrashReporter newInstance() {
    return new LogcatCrashReporter();
  }

  private static final class InstanceHolder {
    /**
     * The instance is built lazily, when InstanceHolder is first loaded through create.
     */
    static final LogcatCrashReporter_Factory INSTANCE = new LogcatCrashReporter_Factory();
  }
}
