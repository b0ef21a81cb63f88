/*
 * Plays three onboarding clicks on a timed schedule, so cancelling the caller skips any clicks not
 * yet played.
 */
package io.evnonix.app.onboarding

import android.content.Context
import io.evnonix.core.ui.tokens.feedback.BivrHaptics
import kotlinx.coroutines.delay

// Three haptic clicks: the first after 600ms, then two more 300ms apart.
internal suspend fun topicStepHapticSequence(context: Context) {
    // Clicks land at 600, 900 and 1200 ms.
    delay(600)
    BivrHaptics.onboardingClick(context)
    delay(300)
    BivrHaptics.onboardingClick(context)
    delay(300)
    BivrHaptics.onboardingClick(context)
}
