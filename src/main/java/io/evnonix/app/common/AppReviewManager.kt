/*
 * Decides when to show an in-app review banner and publishes whether it is visible as a StateFlow.
 * requestReview scores a finished session and shows the banner only if the session was good, the
 * user has not reviewed yet, and more than 14 days have passed since it was last shown. show()
 * stores the current time before raising the flag, so the 14-day wait starts even if the user just
 * dismisses the banner. markReviewed saves the review for good, which makes canShowReview false
 * from then on.
 */
package io.evnonix.app.common

import io.evnonix.core.data.preferences.AppClock
import io.evnonix.core.data.preferences.AppReviewPreferences
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.time.Duration.Companion.days

@Singleton
class AppReviewManager
    @Inject
    constructor(
        private val preferences: AppReviewPreferences,
        private val appClock: AppClock,
    ) {
        private val _showReviewBanner = MutableStateFlow(false)
        val showReviewBanner: StateFlow<Boolean> = _showReviewBanner.asStateFlow()

        fun requestReview(
            durationSeconds: Int,
            wordsCompleted: Int,
            mistakes: Int,
        ) {
            // With no words completed, the pace is Float.MAX_VALUE, which never passes the
            // 10-second test, so an empty session never prompts. For example, 90 s over 12 words
            // gives 7.5 s per word.
            val secondsPerWord =
                if (wordsCompleted > 0) {
                    durationSeconds.toFloat() / wordsCompleted
                } else {
                    Float.MAX_VALUE
                }

            val attempts = wordsCompleted + mistakes
            // Mistakes are counted against all attempts. For example, 12 words and 1 mistake give
            // 1/13 ≈ 0.077, which is under 0.1.
            val errorRate =
                if (attempts != 0) {
                    mistakes.toFloat() / attempts
                } else {
                    0f
                }

            // Only ask for a review after a fast, nearly error-free session.
            val isGoodLevel =
                secondsPerWord < 10f &&
                    errorRate < 0.1f

            if (isGoodLevel && canShowReview()) {
                show()
            }
        }

        fun forceShowReview() {
            show()
        }

        fun dismissReview() {
            _showReviewBanner.value = false
        }

        fun markReviewed() {
            preferences.markReviewed()
            dismissReview()
        }

        private fun canShowReview(): Boolean {
            if (preferences.hasReviewed()) return false

            // The comparison is strict, so a gap of exactly 14 days (1,209,600,000 ms) still
            // fails.
            return appClock.now() - preferences.lastShownMs() > 14.days.inWholeMilliseconds
        }

        private fun show() {
            preferences.markShown(appClock.now())
            _showReviewBanner.value = true
        }
    }
