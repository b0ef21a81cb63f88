/*
 * Identical to SelectionReloadCollector: each id-set emission reloads the session.
 */
package io.evnonix.app.minigame

import kotlinx.coroutines.flow.FlowCollector

/** Reloads the session on each set-of-ids emission; the ids themselves are unused. */
internal class SecondSelectionReloadCollector(
    private val model: MiniGameViewModel,
) : FlowCollector<Set<String>> {
    /**
     * No comparison with earlier sets happens here.
     */
    override suspend fun emit(value: Set<String>) {
        model.loadSession()
    }
}
