/*
 * Writes analytics to logcat under one tag. Screen views become ordinary events, and nothing is
 * written unless that tag is loggable at debug level.
 */
package io.evnonix.core.analytics

import android.util.Log
import javax.inject.Inject

/** Records analytics events to [android.util.Log], backing [AnalyticsLogger]. */
class LogcatAnalyticsLogger @Inject constructor() : AnalyticsLogger {
  /** logcat tag for analytics events. */
  private companion object {
    const val Tag = "BivrEvents"
  }

  override fun logEvent(eventName: String, params: Map<String, Any>) {
    // only logged when the tag is loggable at debug level
    if (Log.isLoggable(Tag, Log.DEBUG)) Log.d(Tag, "$eventName $params")
  }

  override fun logScreenView(screenName: String) {
    // Routed through logEvent, so screen views share the same debug-level check.
    logEvent("screen_view", mapOf("screen" to screenName))
  }
}
