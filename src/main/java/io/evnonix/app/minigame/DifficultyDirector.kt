/*
 * Maps session numbers and review rounds to Difficulty values that shorten the timer and finally
 * hide keywords. Every positive multiple of five is a hard session, and only those harden part of
 * the new cards.
 */
package io.evnonix.app.minigame

object DifficultyDirector {
    fun dailyDifficulty(sessionNumber: Int): Difficulty {
        // Integer division groups sessions by fives: sessions below 10 get 20 s, 10 to 14 get 16
        // s, and 15 onward hide keywords with 12 s.
        val step = sessionNumber / 5
        return when {
            step <= 1 -> Difficulty(timerSeconds = 20)
            step == 2 -> Difficulty(timerSeconds = 16)
            else ->
                Difficulty(
                    hideAllKeywords = true,
                    timerSeconds = 12,
                )
        }
    }

    fun isHardSession(sessionNumber: Int): Boolean =
        sessionNumber > 0 && sessionNumber % 5 == 0

    fun dailyHardenedCount(sessionNumber: Int, newCardCount: Int): Int =
        if (isHardSession(sessionNumber) && newCardCount != 0) {
            (newCardCount / 3).coerceAtLeast(1)
        } else {
            0
        }

    fun reviewIntensity(round: Int): Difficulty {
        return when (round) {
            0 -> Difficulty(timerSeconds = 30)
            1 -> Difficulty(timerSeconds = 21)
            else ->
                Difficulty(
                    hideAllKeywords = true,
                    timerSeconds = 12,
                )
        }
    }

    /** Difficulty forced onto every game, or null when the forced one is plain. */
    fun forcedOrNull(): Difficulty? = Difficulty(hideAllKeywords = false, timerSeconds = 0).takeIf { !it.isPlain }
}
