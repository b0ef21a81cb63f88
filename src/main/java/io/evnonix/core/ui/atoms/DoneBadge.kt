/*
 * Holds two stateless building blocks: a completion badge that animates in through popIn, and a
 * full-width centered text link that reports taps through its callback.
 */
package io.evnonix.core.ui.atoms

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.popIn

/**
 * Filled 40dp green circle with a white check, shown with a pop-in animation.
 */
@Composable
fun DoneBadge(modifier: Modifier = Modifier) {
    // Modifier order matters here. The caller's modifier comes first, popIn wraps the whole badge,
    // and size fixes 40dp before the clip. The clip comes before background so the green fills
    // only the circle.
    Box(
        modifier = modifier
            .popIn()
            .size(40.dp)
            .clip(CircleShape)
            .background(BivrPalette.achievementGreen),
        contentAlignment = Alignment.Center,
    ) {
        // A null description leaves the icon silent for accessibility, and the 24dp check sits
        // centered in the 40dp circle.
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.White,
        )
    }
}

/** Tertiary inline link, centered across the full width. */
@Composable
fun BivrTextLink(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    color: Color = BivrPalette.ink.copy(alpha = 0.6f),
) {
    // The clip to a 50 percent rounded shape runs before clickable, so the ripple is bounded to a
    // pill across the full width. The vertical padding sits inside the clickable area, which
    // enlarges the tap target.
    androidx.compose.material3.Text(
        text = text,
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        color = color,
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        textAlign = TextAlign.Center,
    )
}
