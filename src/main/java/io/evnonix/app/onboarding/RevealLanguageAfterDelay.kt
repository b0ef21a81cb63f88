/*
 * Waits a fixed time and then sets the shared state to true, which shows the intro language.
 */
package io.evnonix.app.onboarding

import androidx.compose.runtime.MutableState

import kotlin.ranges.coerceAtLeast

import kotlinx.coroutines.delay

private val introLanguageRevealDelayMillis = 1080L

private fun setIntroLanguageRevealed(languageRevealed: MutableState<Boolean>, revealed: Boolean) {
  languageRevealed.value = revealed
}

internal suspend fun revealLanguageAfterDelay(languageRevealed: MutableState<Boolean>) {
  // coerceAtLeast clamps any negative value to zero; with 1080 the value passes through unchanged.
  val remainingDelay = introLanguageRevealDelayMillis.coerceAtLeast(0L)
  // If the coroutine is cancelled during delay, the state stays as it was.
  delay(remainingDelay)
  setIntroLanguageRevealed(languageRevealed, true)
}
