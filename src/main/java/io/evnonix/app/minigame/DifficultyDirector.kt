/*
 * Maps session numbers and review rounds to Difficulty values that shorten the timer and finally
 * hide keywords. Every positive multiple of five is a hard session, and only those harden part of
 * the new cards.
 */
package io.evnonix.app.minigame

import io.evnonix.core.model.GameplayConfig

object DifficultyDirector {
    fun dailyDifficulty(sessionNumber: Int): Difficulty {
        // Integer division groups sessions by fives: sessions below 10 get 20 s, 10 to 14 get 16
        // s, and 15 onward hide keywords with 12 s.
        val step = sessionNumber / 5
        return when {
            step <= 1 -> Difficulty(timerSeconds = GameplayConfig.Difficulty.Daily.TimerSeconds)
            step == 2 -> Difficulty(timerSeconds = 16)
            else ->
                Difficulty(
                    hideAllKeywords = true,
                    timerSeconds = GameplayConfig.Difficulty.Daily.FastTimerSeconds,
                )
        }
    }

    fun isHardSession(sessionNumber: Int): Boolean =
        sessionNumber > 0 && sessionNumber % GameplayConfig.Difficulty.Daily.HardEverySessions == 0

    fun dailyHardenedCount(sessionNumber: Int, newCardCount: Int): Int =
        if (isHardSession(sessionNumber) && newCardCount != 0) {
            (newCardCount / GameplayConfig.Difficulty.Daily.CardsPerHardened).coerceAtLeast(1)
        } else {
            0
        }

    fun reviewIntensity(round: Int): Difficulty {
        return when (round) {
            0 -> Difficulty(timerSeconds = GameplayConfig.Difficulty.Review.TimerSeconds)
            1 -> Difficulty(timerSeconds = 21)
            else ->
                Difficulty(
                    hideAllKeywords = true,
                    timerSeconds = GameplayConfig.Difficulty.Review.FastTimerSeconds,
                )
        }
    }

    /** Difficulty forced onto every game, or null when the forced one is plain. */
    fun forcedOrNull(): Difficulty? = Difficulty(
        hideAllKeywords = GameplayConfig.Difficulty.ForceHardMode,
        timerSeconds = GameplayConfig.Difficulty.ForceTimerSeconds,
    ).takeIf { !it.isPlain }
}
