/*
 * Wraps the Material 3 switch, passing state, callback, modifier and enabled flag straight through
 * and changing only its colors; the thumb stays white in both states, so the track shows whether
 * it is on.
 */
package io.evnonix.core.ui.atoms

import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import io.evnonix.core.ui.tokens.BivrPalette

/** Switch with a white thumb and a green track when checked, a faint white track when unchecked. */
@Composable
fun BivrSwitch(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // When checked the border matches the green track, and when unchecked it is transparent, so
    // only the faint track outlines the off state.
    Switch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White,
            checkedTrackColor = BivrPalette.achievementGreen,
            checkedBorderColor = BivrPalette.achievementGreen,
            uncheckedThumbColor = Color.White,
            uncheckedTrackColor = Color.White.copy(alpha = 0.20f),
            uncheckedBorderColor = Color.Transparent,
        ),
    )
}
