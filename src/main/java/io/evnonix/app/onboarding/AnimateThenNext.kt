/*
 * Runs the transition progress up to 1 and only afterwards passes the code to onNext.
 */
package io.evnonix.app.onboarding

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

internal suspend fun animateThenNext(
  transitionProgress: Animatable<Float, AnimationVector1D>,
  onNext: (String) -> Unit,
  code: String,
) {
  // animateTo suspends for the whole 700 ms. If the coroutine is cancelled first, onNext never
  // runs.
  transitionProgress.animateTo(1f, tween(700, easing = LinearEasing))
  onNext(code)
}
