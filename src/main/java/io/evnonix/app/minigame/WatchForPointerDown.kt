/*
 * Sets the shared flag to true on any pointer press and never resets it, so callers can cancel a
 * countdown on first touch.
 */
package io.evnonix.app.minigame

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToDownIgnoreConsumed

internal suspend fun AwaitPointerEventScope.watchForPointerDown(countdownCancelled: MutableState<Boolean>) {
    while (true) {
        // The Initial pass sees events before child elements handle them.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        if (event.changes.any { it.changedToDownIgnoreConsumed() }) {
            countdownCancelled.value = true
        }
    }
}
