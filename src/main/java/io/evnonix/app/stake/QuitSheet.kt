/*
 * Builds the modal that confirms quitting a stake sprint: a title row with a close icon,
 * explanatory text, a red badge showing the fee, the amount paid back and a red confirm button.
 * The caller owns every piece of state. `busy` disables both the close icon and the confirm
 * button, and pressing confirm triggers an error haptic before `onConfirm` runs.
 */
package io.evnonix.app.stake

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.evnonix.app.R
import io.evnonix.core.chain.SprintInfo
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.organisms.BivrModalDialog
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.BivrTypography
import io.evnonix.core.ui.tokens.feedback.BivrHaptics

/**
 * `fee` is subtracted from `sprint.left` below, so both must be in the same unit that `gnot`
 * formats.
 */
@Composable
internal fun QuitSheet(
    sprint: SprintInfo,
    fee: Long,
    busy: Boolean,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val ctx = LocalContext.current
    BivrModalDialog(
        onDismiss = onDismiss,
        modifier = Modifier.padding(start = 24.dp, top = 12.dp, end = 24.dp),
        containerColor = BivrPalette.surface,
    ) {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.stake_quit_title), color = BivrPalette.ink, fontSize = 20.sp, fontWeight = FontWeight.Bold, style = BivrTypography.title)
            // While `busy` is true the close icon cannot dismiss the sheet, but any dismissal that
            // `BivrModalDialog` raises on its own still reaches `onDismiss`, because this code
            // does not gate it.
            IconButton(onClick = onDismiss, enabled = !busy) {
                quitSheetCloseIcon()
            }
        }
        Spacer(Modifier.height(16.dp))
        Text(stringResource(R.string.stake_quit_body), color = BivrPalette.ink.copy(alpha = .80f), fontSize = 15.sp, lineHeight = 22.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(32.dp))
        Box(
            Modifier.background(StakeRed, RoundedCornerShape(8.dp)).padding(horizontal = 12.dp, vertical = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            // The fee is formatted by `gnot` and passed as the format argument of the
            // `stake_quit_fee` string.
            Text(stringResource(R.string.stake_quit_fee, gnot(fee)), color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
        }
        Spacer(Modifier.height(40.dp))
        // The amount returned is `sprint.left` minus `fee`, with no floor, so a fee larger than
        // `left` produces a negative value; for example, left 1000 and fee 50 shows `gnot(950)`
        // followed by GNOT.
        Text("${gnot(sprint.left - fee)} GNOT", color = BivrPalette.ink, fontSize = 48.sp, fontWeight = FontWeight.Bold)
        Text(stringResource(R.string.stake_quit_back), color = Color.Gray, fontSize = 14.sp)
        Spacer(Modifier.height(40.dp))
        val confirmLabel = stringResource(R.string.stake_quit_confirm)
        // Error haptic before handing the confirmation on.
        val onConfirmClick = remember(ctx, onConfirm) {
            { BivrHaptics.error(ctx); onConfirm() }
        }
        // Because the handler is remembered with `ctx` and `onConfirm` as keys, a new `onConfirm`
        // from the caller rebuilds it instead of calling a stale lambda.
        BivrHeroButton(confirmLabel, onConfirmClick, Modifier.fillMaxWidth(), enabled = !busy,
            containerColor = StakeRed, contentColor = Color.White)
    }
}

/** The close icon of the quit sheet's title row. */
@Composable
private fun quitSheetCloseIcon() {
    Icon(Icons.Outlined.Close, contentDescription = stringResource(R.string.cd_close), tint = BivrPalette.ink)
}
