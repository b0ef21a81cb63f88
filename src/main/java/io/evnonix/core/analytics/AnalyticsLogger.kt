/*
 * Declares the sink for named analytics events with optional parameters, and for screen views,
 * which are kept separate from events.
 */
package io.evnonix.core.analytics

/**
 * `interface AnalyticsLogger` records product analytics — events and screen views. Today
 * [LogcatAnalyticsLogger] records them to logcat.
 */
interface AnalyticsLogger {

  fun logEvent(eventName: String, params: Map<String, Any> = emptyMap())

  /** Records a screen view, distinct from action-completed events. */
  fun logScreenView(screenName: String)
}
