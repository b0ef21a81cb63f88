/*
 * A round icon-only button: the Material 3 IconButton with a Bivr ink tint. The click goes straight
 * to the caller's callback.
 */
package io.evnonix.core.ui.atoms

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import io.evnonix.core.ui.tokens.BivrPalette

/** Icon-only button tinted with ink; the icon has no content description of its own. */
@Composable
fun BivrIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    IconButton(onClick = onClick, modifier = modifier) {
        Icon(imageVector = icon, contentDescription = null, tint = BivrPalette.ink)
    }
}
