/*
 * Shows a modal confirmation for the settings reset, with a centred title, a dimmed explanation, a
 * white confirm button and a text-style cancel row. Both actions close the dialog through
 * onDismiss. Only confirm then calls onConfirm, so callers never hide the dialog themselves after
 * a reset.
 */
package io.evnonix.app.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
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
import io.evnonix.core.ui.tokens.geistFontFamily

@Composable
internal fun ConfirmResetDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // The 24dp horizontal padding reaches BivrModalDialog through its modifier, and the dialog
    // shares the same onDismiss as the cancel row.
    BivrModalDialog(
        modifier = Modifier.padding(horizontal = 24.dp),
        onDismiss = onDismiss
    ) {
        Spacer(Modifier.height(40.dp))
        Text(
            text = stringResource(R.string.settings_reset_title),
            color = Color.White,
            fontFamily = geistFontFamily,
            fontWeight = FontWeight.Bold,
            fontSize = 24.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = stringResource(R.string.settings_reset_message),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(40.dp))
        // Closes the dialog before running the reset.
        val onConfirmClick = remember(onDismiss, onConfirm) {
            {
                onDismiss()
                onConfirm()
            }
        }
        BivrHeroButton(
            onClick = onConfirmClick,
            modifier = Modifier.fillMaxWidth(),
            containerColor = Color.White
        ) {
            Text(
                stringResource(R.string.settings_reset_confirm),
                color = Color.Black, fontFamily = geistFontFamily,
                fontWeight = FontWeight.Bold, fontSize = 16.sp
            )
        }
        Spacer(Modifier.height(8.dp))
        val onDismissClick = remember(onDismiss) { { onDismiss() } }
        // Clip comes before clickable so the press ripple stays inside the pill shape, where 50
        // percent rounding gives fully round ends; padding after clickable keeps the 16dp inside
        // the touch area.
        Box(
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(50))
                .clickable(onClick = onDismissClick)
                .padding(vertical = 16.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                stringResource(R.string.settings_reset_cancel),
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
