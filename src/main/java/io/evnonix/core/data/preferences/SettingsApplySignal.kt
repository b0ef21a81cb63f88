/*
 * Acts as an in-memory pulse that fires each time settings are applied; it is not persisted, so it
 * starts at 0 after each process start.
 */
package io.evnonix.core.data.preferences

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * "Settings just applied" signal: [applies] is incremented on every [notifyApplied],
 * so subscribers see one emission per apply.
 */
@Singleton
class SettingsApplySignal @Inject constructor() {
    private val _applies = MutableStateFlow(0)
    val applies: StateFlow<Int> = _applies.asStateFlow()

    fun notifyApplied() {
        // StateFlow does not emit a value equal to the current one, so the count is raised on
        // every call instead of storing a constant flag.
        _applies.value = _applies.value + 1
    }
}
