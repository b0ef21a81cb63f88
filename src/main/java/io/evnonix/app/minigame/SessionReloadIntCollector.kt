/*
 * Adapts any Int flow into a session-reload trigger for MiniGameViewModel.
 */
package io.evnonix.app.minigame

import kotlinx.coroutines.flow.FlowCollector

/** A [FlowCollector] that reloads the session each time a new [Int] is emitted. */
internal class SessionReloadIntCollector(private val model: MiniGameViewModel) : FlowCollector<Int> {

    /**
     * The emitted value is ignored.
     */
    override suspend fun emit(value: Int) {
        model.loadSession()
    }
}
