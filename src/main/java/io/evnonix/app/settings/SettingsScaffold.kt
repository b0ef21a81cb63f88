/*
 * Gives settings screens a shared panel layout by passing every argument unchanged to
 * OverlayPanelTemplate. It adds only a back-button description read from string resources.
 */
package io.evnonix.app.settings

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import io.evnonix.app.R
import io.evnonix.core.ui.templates.OverlayPanelTemplate

/**
 * Wraps [OverlayPanelTemplate] and supplies the localized settings back-button content
 * description.
 */
@Composable
internal fun SettingsScaffold(
    title: String,
    modifier: Modifier = Modifier,
    onBack: (() -> Unit)? = null,
    scrollState: ScrollState = rememberScrollState(),
    content: @Composable ColumnScope.() -> Unit
) {
    // The default scroll state is remembered per call site, and a caller can pass its own to keep
    // or drive the position.
    OverlayPanelTemplate(
        title = title,
        modifier = modifier,
        onBack = onBack,
        backContentDescription = stringResource(R.string.settings_back_cd),
        scrollState = scrollState,
        content = content
    )
}
