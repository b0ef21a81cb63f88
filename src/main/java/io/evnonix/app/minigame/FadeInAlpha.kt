/*
 * Animates the given alpha to fully opaque over 400 ms, suspending the caller until the tween
 * finishes.
 */
package io.evnonix.app.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween

internal suspend fun fadeInAlpha(alpha: Animatable<Float, AnimationVector1D>) {
  alpha.animateTo(1f, tween(400))
}
