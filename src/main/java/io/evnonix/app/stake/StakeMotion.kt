/*
 * Animates a shown gnot amount from zero up to a target by feeding a delayed state change into
 * animatedGnot.
 */
package io.evnonix.app.stake

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

/**
 * Shows a gnot amount that starts at zero and moves to [ugnot] once
 * [delayMs] has passed, so the count plays as an animation.
 */
@Composable
internal fun countingGnot(ugnot: Long, delayMs: Long = 0): String {
    // Remembered across recompositions, so after the first run a new ugnot starts from the
    // previous target rather than from zero.
    val target = remember { mutableStateOf(0L) }
    // Keyed on ugnot, so a changed amount cancels a pending delay and starts it again.
    LaunchedEffect(ugnot) {
        delay(delayMs)
        target.value = ugnot
    }
    return animatedGnot(target.value)
}
