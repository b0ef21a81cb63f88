package io.evnonix.app

import androidx.compose.runtime.MutableState

/** Tell the caller whether the panel is currently open. */
private fun notifyPanelActive(onPanelActiveChange: (Boolean) -> Unit, panelOpen: MutableState<Boolean>) =
    onPanelActiveChange(panelOpen.value)
