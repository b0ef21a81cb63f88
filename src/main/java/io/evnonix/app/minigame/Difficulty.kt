/*
 * Holds a game's difficulty; isPlain is true only with keywords shown and no positive timer.
 */
package io.evnonix.app.minigame

data class Difficulty(
    val hideAllKeywords: Boolean = false,
    val timerSeconds: Int = 0,
) {
    val isPlain: Boolean
        get() = !hideAllKeywords && timerSeconds <= 0

    companion object {
        val None = Difficulty()
    }
}
