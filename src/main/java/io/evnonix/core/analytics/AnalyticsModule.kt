/*
 * Dagger module that binds the analytics and crash-reporting interfaces to their logcat
 * implementations, so injected users receive those classes.
 */
package io.evnonix.core.analytics

import dagger.Binds
import dagger.Module

/** Bindings for the analytics and crash reporting backends: logcat for now. */
@Module
interface AnalyticsModule {

  @Binds fun bindAnalyticsLogger(logger: LogcatAnalyticsLogger): AnalyticsLogger

  @Binds fun bindCrashReporter(reporter: LogcatCrashReporter): CrashReporter
}
