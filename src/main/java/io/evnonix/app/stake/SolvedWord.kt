package io.evnonix.app.stake

/** A word solved by the player and the time, in seconds, it was solved at. */
data class SolvedWord(val word: String, val atSec: Long)
