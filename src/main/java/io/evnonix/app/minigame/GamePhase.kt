/*
 * Represents the minigame as an intro or a guess round, whose immutable fields track options,
 * wrong picks, solving and timeout.
 */
package io.evnonix.app.minigame

import io.evnonix.core.model.GameplayConfig

sealed interface GamePhase {
  data object Intro : GamePhase

  data class Guess(
    val keywordIndex: Int,
    val options: List<String>,
    val wrongTried: Set<String> = emptySet(),
    val solved: Boolean = false,
    val shakeWord: String? = null,
    val shakeNonce: Int = 0,
    val autoAdvanceMillis: Int = GameplayConfig.AutoAdvance.MaxMs,
    val timedOut: Boolean = false,
  ) : GamePhase
}
