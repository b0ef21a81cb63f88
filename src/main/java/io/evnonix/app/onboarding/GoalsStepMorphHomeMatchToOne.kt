/*
 * Suspends while a float Animatable rises to 1 over a duration the caller gives.
 */
package io.evnonix.app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

/** Drives [morphHomeMatch] to one over [morphUpMs] milliseconds. */
internal suspend fun goalsStepMorphHomeMatchToOne(morphHomeMatch: Animatable<Float, AnimationVector1D>, morphUpMs: Long) {
    // Calling this mid-animation cancels that run and restarts the rise from the current value.
    morphHomeMatch.animateTo(1f, tween(morphUpMs.toInt(), easing = LinearOutSlowInEasing))
}
