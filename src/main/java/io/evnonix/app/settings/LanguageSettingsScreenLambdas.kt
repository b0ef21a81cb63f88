/*
 * Top-level vals hold composable lambdas, so each content slot on the language screen keeps one
 * stable instance across recompositions. The two save labels draw identical ink, 16 sp, semibold
 * text, and the check icon marks a chosen option.
 */
package io.evnonix.app.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.evnonix.app.R
import io.evnonix.core.ui.tokens.BivrPalette

// Cached slot lambdas for LanguageSettingsScreen.

internal val listSaveLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.settings_save),
        color = BivrPalette.ink,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * Its content matches listSaveLabel exactly; a style change made to only one makes the two
 * save buttons look different.
 */
internal val stickySaveLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.settings_save),
        color = BivrPalette.ink,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * It takes no receiver, so it fits a plain composable slot. A null contentDescription leaves the
 * icon without an accessibility label, and its fixed 22 dp size does not scale with the text.
 */
internal val checkIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.Check,
        contentDescription = null,
        modifier = Modifier.size(22.dp),
        tint = BivrPalette.celebrationGreen,
    )
}
