/*
 * Suspends until a float Animatable reaches 1 along a fixed one-second fast-out-slow-in tween,
 * with its duration set here.
 */
package io.evnonix.app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween

/** Raises [morphWarmth] to full over one second with a fast-out-slow-in curve. */
internal suspend fun goalsStepMorphWarmthToOne(morphWarmth: Animatable<Float, AnimationVector1D>) {
    // The rise starts from the current value, cancelling any animation already running on it.
    morphWarmth.animateTo(1f, tween(1_000, easing = FastOutSlowInEasing))
}
