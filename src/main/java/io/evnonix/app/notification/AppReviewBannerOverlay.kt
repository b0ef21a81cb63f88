/*
 * Renders a review request inside a modal dialog: a close button, a centred title, a row of five
 * outline stars and a full-width action button. The close icon calls onDismiss, which is also
 * handed to the dialog itself. Any star and the action button all call onRateClicked with no
 * argument, so the caller learns only that the user chose to rate. The only state held is one
 * remembered interaction source per star, and whether the overlay is shown is left to the caller.
 */
package io.evnonix.app.notification

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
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
 * In-app review request shown as a modal dialog with a row of stars.
 */
@Composable
fun AppReviewBannerOverlay(
    onDismiss: () -> Unit,
    onRateClicked: () -> Unit,
) {
    // The 24dp start and end padding narrows the dialog on both sides.
    BivrModalDialog(
        onDismiss = onDismiss,
        modifier = Modifier.padding(start = 24.dp, end = 24.dp),
        containerColor = BivrPalette.surface
    ) {
        // Row for the dismiss "X" on the top right
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The button only reports the tap; the caller decides whether the dialog leaves the
            // composition.
            IconButton(onClick = onDismiss) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = stringResource(R.string.review_request_close_cd),
                    tint = Color.Gray
                )
            }
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Title
        Text(
            text = stringResource(R.string.review_request_title),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            color = BivrPalette.ink,
            textAlign = TextAlign.Center, style = BivrTypography.title
        )

        // The title, stars and button are separated by spacers of 8, 32 and 48dp from top to
        // bottom.
        Spacer(modifier = Modifier.height(32.dp))

        // Stars Row
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // All five stars share one handler, so tapping the first star and tapping the fifth
            // have the same effect.
            repeat(5) {
                // Each repeat pass calls remember at its own position in the composition, so every
                // star keeps its own interaction source across recompositions.
                val interactionSource = remember { MutableInteractionSource() }
                // Passing indication = null removes the press ripple, so a star gives no visual
                // feedback when tapped.
                Icon(
                    imageVector = Icons.Default.StarOutline,
                    contentDescription = null,
                    tint = Color.LightGray,
                    modifier = Modifier
                        .size(48.dp)
                        .clickable( interactionSource = interactionSource, indication = null, onClick = onRateClicked)
                )
            }
        }

        Spacer(modifier = Modifier.height(48.dp))

        // Rate button
        BivrHeroButton(
            content = {
                Text(
                    text = stringResource(R.string.review_request_action),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.White
                )
            },
            onClick = onRateClicked,
            containerColor = BivrPalette.ink,
            modifier = Modifier.fillMaxWidth(),
        )
        
    }
}
