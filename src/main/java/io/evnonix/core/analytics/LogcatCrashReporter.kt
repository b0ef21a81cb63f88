/*
 * Writes handled exceptions and user feedback to logcat as warnings under one tag, and ignores the
 * user id.
 */
package io.evnonix.core.analytics

import android.util.Log
import javax.inject.Inject

/** Reports crashes and feedback as local logcat output, backing [CrashReporter]. */
class LogcatCrashReporter @Inject constructor() : CrashReporter {
  /** logcat tag for crashes and feedback. */
  private companion object {
    const val Tag = "BivrCrash"
  }

  override fun setUserId(id: String) {
    // a no-op: logcat output carries no user id
  }

  override fun recordException(throwable: Throwable, context: Map<String, String>) {
    // The throwable is passed so logcat prints its stack trace alongside the context map.
    Log.w(Tag, "caught: $context", throwable)
  }

  override fun reportUserFeedback(category: String, message: String?, context: Map<String, String>) {
    // A null message prints as nothing.
    Log.w(Tag, "report: $category ${message ?: ""} $context")
  }
}
