/*
 * Dagger module that binds the analytics and crash-reporting interfaces to their logcat
 * implementations, so injected users receive those classes.
 */
package io.evnonix.core.analytics

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Bindings for the analytics and crash reporting backends: logcat for now. */
@Module
@InstallIn(SingletonComponent::class)
interface AnalyticsModule {

  @Binds fun bindAnalyticsLogger(logger: LogcatAnalyticsLogger): AnalyticsLogger

  @Binds fun bindCrashReporter(reporter: LogcatCrashReporter): CrashReporter
}
