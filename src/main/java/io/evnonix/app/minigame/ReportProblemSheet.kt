/*
 * Shows a modal dialog where the user picks one MiniGameReportReason and sends it through
 * onSubmit. ReportProblemSheet holds the only selection state. It hands each ReasonRow a selected
 * flag and a callback that overwrites that state. ReasonRow is stateless and only draws one row.
 * The sheet never calls onDismiss after onSubmit, so closing it after a report is up to the
 * caller.
 */
package io.evnonix.app.minigame

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.evnonix.app.R
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.organisms.BivrModalDialog
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.BivrTypography

/**
 * "Report a problem" sheet: the user picks one reason and submits it.
 * The submit button stays disabled until a reason is selected.
 */
@Composable
fun ReportProblemSheet(
    onDismiss: () -> Unit,
    onSubmit: (MiniGameReportReason) -> Unit,
) {
    // Starts as null, so nothing is picked when the sheet opens. remember keeps the choice across
    // recompositions, but it resets once the sheet leaves composition.
    var selected by remember { mutableStateOf<MiniGameReportReason?>(null) }

    BivrModalDialog(
        onDismiss = onDismiss,
        modifier = Modifier.padding(start = 24.dp, end = 24.dp),
        containerColor = BivrPalette.surface,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top,
        ) {
            // Uses the same onDismiss as the dialog itself, so the close icon and an outside
            // dismissal look identical to the caller.
            IconButton(onClick = onDismiss) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = BivrPalette.ink)
            }
        }

        Text(
            text = stringResource(R.string.report_title),
            color = BivrPalette.ink,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = BivrTypography.title,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.report_subtitle),
            color = BivrPalette.ink.copy(alpha = 0.6f),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            style = BivrTypography.body,
        )
        Spacer(Modifier.height(24.dp))
        // Rows appear in the enum's declaration order, and a new entry shows up here automatically
        // through its labelRes. Each onSelect replaces the previous value, so at most one reason
        // is selected: tapping X then Y leaves selected == Y.
        MiniGameReportReason.entries.forEach { reason ->
            ReasonRow(
                label = stringResource(reason.labelRes),
                selected = selected == reason,
                onSelect = { selected = reason },
            )
        }

        Spacer(Modifier.height(32.dp))
        // The null-safe let only forwards a chosen reason. With selected == Y, each click calls
        // onSubmit(Y) again.
        BivrHeroButton(
            onClick = { selected?.let(onSubmit) },
            enabled = selected != null,
            modifier = Modifier.fillMaxWidth(),
            containerColor = BivrPalette.ink,
        ) { Text(text = stringResource(R.string.report_send), fontWeight = FontWeight.SemiBold) }
    }
}

/**
 * Draws one stateless option row whose highlight comes only from the selected flag passed in.
 * Clicks on the row and on its radio both go to onSelect.
 */
@Composable
private fun ReasonRow(
    label: String,
    selected: Boolean,
    onSelect: () -> Unit,
) {
    // Remembered so the same interaction source survives recomposition. It is paired with
    // indication = null, so tapping the row shows no ripple.
    val interaction = remember { MutableInteractionSource() }
    // clip comes before selectable and background, so the touch area and the tinted highlight both
    // follow the 16dp rounded corners. selectable also exposes the row's selected state to
    // accessibility services.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .selectable(
                selected = selected,
                interactionSource = interaction,
                indication = null,
                onClick = onSelect,
            )
            .background(if (selected) BivrPalette.ink.copy(alpha = 0.06f) else Color.Transparent)
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Calls the same onSelect as the row, so tapping the radio or the label produces the same
        // state.
        RadioButton(
            selected = selected,
            onClick = onSelect,
            colors = RadioButtonDefaults.colors(
                selectedColor = BivrPalette.ink,
                unselectedColor = Color.Gray,
            ),
        )
        Spacer(Modifier.size(8.dp))
        Text(
            text = label,
            color = BivrPalette.ink,
            fontSize = 16.sp,
            style = BivrTypography.body,
        )
    }
}
