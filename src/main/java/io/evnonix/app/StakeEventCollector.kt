/*
 * Acts as the FlowCollector for stake events and writes its results into Compose state shared with
 * the caller: a counter, the pending and current game launch, the sheet flag and the current
 * screen.
 */
package io.evnonix.app

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import io.evnonix.app.notification.NotificationViewModel
import io.evnonix.app.stake.StakeEvent
import io.evnonix.core.ui.organisms.AppNotification
import io.evnonix.core.ui.tokens.feedback.BivrHaptics

import kotlinx.coroutines.flow.FlowCollector

/** Collects [StakeEvent]s: success haptic + confetti, transient notification, and — on a join — launch the pending game. */
private class StakeEventCollector(
    private val appContext: Context,
    private val notificationViewModel: NotificationViewModel,
    private val confetti: MutableIntState,
    private val pendingGamePlay: MutableState<GameLaunch?>,
    private val showStakeSheet: MutableState<Boolean>,
    private val gameLaunch: MutableState<GameLaunch?>,
    private val screen: MutableState<AppScreen>,
) : FlowCollector<StakeEvent> {
    override suspend fun emit(event: StakeEvent) {
        // Success haptic and confetti burst on a check-in or claim.
        if (event is StakeEvent.CheckedIn || event is StakeEvent.Claimed) {
            // Incremented rather than set, so each qualifying event changes the value even when
            // events repeat.
            confetti.intValue += 1
            BivrHaptics.success(appContext)
        }
        val (title, message) = stakeNotice(appContext, event)
        notificationViewModel.show(
            AppNotification(
                title = title,
                message = message,
                durationMs = 4_000,
            ),
        )
        // On a join, close the stake sheet and launch the pending game, if any.
        if (event is StakeEvent.Joined) {
            val pending = pendingGamePlay.value
            // The pending launch is cleared before use, so a second join finds null and launches
            // nothing.
            pendingGamePlay.value = null
            showStakeSheet.value = false
            if (pending != null) {
                // Set before switching the screen, so the Game screen has its launch value when it
                // appears.
                gameLaunch.value = pending
                screen.value = AppScreen.Game
            }
        }
    }
}
