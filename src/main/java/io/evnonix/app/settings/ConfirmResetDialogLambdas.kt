package io.evnonix.app.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import io.evnonix.app.R
import io.evnonix.core.ui.tokens.BivrPalette

// Cached slot lambdas for ConfirmResetDialog.

internal val confirmResetLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(R.string.settings_reset_confirm),
        color = BivrPalette.ink,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
