/*
 * Turns id-set flow emissions into MiniGameViewModel session reloads.
 */
package io.evnonix.app.minigame

import kotlinx.coroutines.flow.FlowCollector

/** Reloads the session on each set-of-ids emission; the ids themselves are unused. */
internal class SelectionReloadCollector(
    private val model: MiniGameViewModel,
) : FlowCollector<Set<String>> {
    /**
     * Empty or repeated sets still trigger a reload.
     */
    override suspend fun emit(value: Set<String>) {
        model.loadSession()
    }
}
