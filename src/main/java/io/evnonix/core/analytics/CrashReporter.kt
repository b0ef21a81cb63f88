package io.evnonix.core.analytics

/** `interface CrashReporter` reports non-fatal exceptions and user feedback. */
interface CrashReporter {

  /** Sets the user id the reports are attached to. */
  fun setUserId(id: String)

  /** Reports an exception caught and handled, so it isn't silent. */
  fun recordException(throwable: Throwable, context: Map<String, String> = emptyMap())

  /** Records user-reported feedback. */
  fun reportUserFeedback(
    category: String,
    message: String?, // may be null
    context: Map<String, String> = emptyMap(),
  )
}
