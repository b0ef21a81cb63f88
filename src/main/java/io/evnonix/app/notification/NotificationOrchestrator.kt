/*
 * Queues in-app notifications and exposes at most one at a time through current. show enqueues
 * without blocking into an unbounded channel. A single consumer coroutine publishes each item,
 * waits its duration, then clears it and pauses before the next. dismiss can clear the shown item
 * early by id.
 */
package io.evnonix.app.notification

import io.evnonix.core.ui.organisms.AppNotification
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Serializes in-app notifications through a FIFO queue. If a notification
 * arrives while another banner is active, it waits.
 */
@Singleton
class NotificationOrchestrator @Inject constructor() {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val queue = Channel<AppNotification>(Channel.UNLIMITED)
    private val _current = MutableStateFlow<AppNotification?>(null)
    val current: StateFlow<AppNotification?> = _current.asStateFlow()

    init {
        scope.launch {
            for (notification in queue) {
                _current.value = notification
                delay(notification.durationMs.toLong())
                // Clears and pauses only if the same item is still current, so after a dismiss the
                // next one appears without the 300 ms gap.
                if (_current.value == notification) {
                    _current.value = null
                    delay(300) // gap between consecutive notifications
                }
            }
        }
    }

    fun show(notification: AppNotification) {
        queue.trySend(notification)
    }

    fun dismiss(id: String) {
        if (_current.value?.id == id) _current.value = null
    }
}
