/*
 * Refreshes MiniGameViewModel after reconnection, picking delta sync or full reload.
 */
package io.evnonix.app.minigame

import io.evnonix.core.data.network.ConnectivityObserver
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter

/**
 * Collects connectivity state changes, skipping the first value. On each online
 * emission the session is refreshed: deltas are synced when the state is ready,
 * otherwise the session is reloaded.
 */
internal suspend fun MiniGameViewModel.collectOnlineChanges(
    connectivity: ConnectivityObserver,
) {
    // Offline values never pass the filter, so losing connection does nothing.
    connectivity.isOnline.drop(1).filter { it }.collect {
        // State is checked anew on every reconnection.
        if (_state.value is MiniGameState.Ready) syncDeltasFromCurrent() else loadSession()
    }
}
