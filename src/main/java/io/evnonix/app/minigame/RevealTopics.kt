/*
 * Returns after the last 150 ms delay, while launched fades may still run in the receiver scope.
 */
package io.evnonix.app.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Fades the topics in one after another, starting a new fade every 150 ms. */
internal suspend fun CoroutineScope.revealTopics(topicAlphas: List<Animatable<Float, AnimationVector1D>>) {
  for (alpha in topicAlphas) {
    // Launched, not awaited, so 400 ms fades overlap: starts at 0, 150, 300 ms keep three running
    // together.
    launch { alpha.animateTo(1f, tween(400)) }
    delay(150)
  }
}
