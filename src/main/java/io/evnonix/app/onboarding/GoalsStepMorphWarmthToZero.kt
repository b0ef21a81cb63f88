/*
 * Suspends while a float Animatable eases back to 0 over a duration the caller gives.
 */
package io.evnonix.app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween

/** Fades [morphWarmth] back to zero over [durationMs] milliseconds. */
internal suspend fun goalsStepMorphWarmthToZero(morphWarmth: Animatable<Float, AnimationVector1D>, durationMs: Long) {
    // The Long duration becomes the tween's Int milliseconds, so 400L gives a 400 ms fade.
    morphWarmth.animateTo(0f, tween(durationMs.toInt(), easing = LinearOutSlowInEasing))
}
