/*
 * Holds one share-button content lambda, created once, so every call site gets the same instance.
 * It draws a share icon, an 8 dp gap and a semibold 16 sp label, all tinted Ink.
 */
package io.evnonix.app.achievements

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.app.R
import io.evnonix.core.ui.tokens.BivrPalette

/**
 * The icon has a null contentDescription because the label text beside it carries the meaning.
 */
internal object AchievementDetailDialogSingletons {
    /** Hoisted RowScope lambda for the Button share slot. */
    val shareButtonContent: @Composable androidx.compose.foundation.layout.RowScope.() -> Unit = {
        androidx.compose.material3.Icon(
            imageVector = Icons.Filled.Share,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = BivrPalette.ink,
        )
        androidx.compose.foundation.layout.Spacer(Modifier.size(8.dp))
        androidx.compose.material3.Text(
            text = androidx.compose.ui.res.stringResource(R.string.achievements_share_cd),
            color = BivrPalette.ink,
            fontSize = 16.sp,
            fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold,
        )
    }
}
