/*
 * The check mark a selected list row shows in its trailing slot: a 22dp green check.
 */
package io.evnonix.core.ui.atoms

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.evnonix.core.ui.tokens.BivrPalette

/** Green 22dp check for the selected row; silent for accessibility (the row carries the title). */
@Composable
fun BivrCheckmarkIndicator(modifier: Modifier = Modifier) {
    Icon(
        imageVector = Icons.Filled.Check,
        contentDescription = null,
        modifier = modifier.size(22.dp),
        tint = BivrPalette.celebrationGreen,
    )
}
