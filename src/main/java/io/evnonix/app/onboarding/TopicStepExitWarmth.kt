/*
 * Suspends while a warmth Animatable returns to 0 over a fixed 560 ms.
 */
package io.evnonix.app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

// Fades the warmth to zero over 560ms when leaving the topic step.
internal suspend fun topicStepExitWarmth(warmth: Animatable<Float, AnimationVector1D>) {
    // The fade uses tween's default easing and starts from the current value.
    warmth.animateTo(0f, tween(durationMillis = 560))
}
