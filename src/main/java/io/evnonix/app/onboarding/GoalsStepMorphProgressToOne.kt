/*
 * Suspends while a float Animatable rises to 1 over a duration the caller gives.
 */
package io.evnonix.app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

/** Drives [morphProgress] to one over [morphUpMs] milliseconds. */
internal suspend fun goalsStepMorphProgressToOne(morphProgress: Animatable<Float, AnimationVector1D>, morphUpMs: Long) {
    // With morphUpMs of 500L the rise takes 500 ms, easing out linearly and landing slowly.
    morphProgress.animateTo(1f, tween(morphUpMs.toInt(), easing = LinearOutSlowInEasing))
}
