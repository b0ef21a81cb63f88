/*
 * Renders one statistic, a value with its label, as a card in one of two looks chosen by
 * BivrStatCardStyle. BivrStatCard only picks a private composable by style and passes the caller's
 * modifier through, so the caller controls size and placement. The outlined look is a Material3
 * Card with a white container and a 1dp outline border, with the value above the label. The filled
 * look is a tinted rounded Column with the label above the value, and only this look uses unit and
 * highlight.
 */
package io.evnonix.core.ui.molecules

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.Radius

/**
 * Stat card in two styles: Outlined or Filled. Colors and radius come
 * from [BivrPalette] and [Radius] tokens.
 *
 * In the Filled style, the [highlight] flag switches the accent to the
 * palette's success green.
 */
@Composable
fun BivrStatCard(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    style: BivrStatCardStyle = BivrStatCardStyle.Outlined,
    unit: String? = null,
    valueColor: Color = BivrPalette.ink,
    highlight: Boolean = false,
) {
    when (style) {
        BivrStatCardStyle.Outlined -> OutlinedStatCard(
            label = label,
            value = value,
            valueColor = valueColor,
            modifier = modifier,
        )
        BivrStatCardStyle.Filled -> FilledStatCard(
            label = label,
            value = value,
            unit = unit,
            valueColor = valueColor,
            highlight = highlight,
            modifier = modifier,
        )
    }
}

@Composable
private fun OutlinedStatCard(
    label: String,
    value: String,
    valueColor: Color,
    modifier: Modifier,
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(Radius.lg),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        border = BorderStroke(width = 1.dp, color = BivrPalette.outline),
    ) {
        // The Column fills the card's width, so centering places both texts in the middle of the
        // whole card, not just within their own width.
        Column(
            modifier = Modifier
                .padding(vertical = 12.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = value,
                color = valueColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = label,
                color = BivrPalette.ink.copy(alpha = 0.6f),
                fontSize = 14.sp,
            )
        }
    }
}

@Composable
private fun FilledStatCard(
    label: String,
    value: String,
    unit: String?,
    valueColor: Color,
    highlight: Boolean,
    modifier: Modifier,
) {
    // When highlight is true, the accent replaces any valueColor the caller passed, and the unit
    // text uses the same accent.
    val accent = if (highlight) PositiveGreen else valueColor
    // The highlighted surface is green at 8% alpha, and the normal one is ink at 4% alpha, so both
    // stay faint tints.
    val surface = if (highlight) {
        PositiveGreen.copy(alpha = 0.08f)
    } else {
        BivrPalette.ink.copy(alpha = 0.04f)
    }
    // Clipping comes before the background, so the tint fills only the rounded shape. Padding
    // comes after it, so the tinted area includes the padding.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Radius.lg))
            .background(surface)
            .padding(horizontal = 16.dp, vertical = 20.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = label.uppercase(),
            color = Color.Gray,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(10.dp))
        // Bottom alignment puts the bottoms of the 30sp value and the 13sp unit on one line. The
        // unit's 4dp bottom padding then raises it slightly from that line.
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                text = value,
                color = accent,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
            )
            if (unit != null) {
                // The leading space separates the unit from the value. An empty unit still renders
                // that lone space, and only null leaves the unit text out.
                Text(
                    text = " $unit",
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = accent.copy(alpha = 0.5f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * This is read once from BivrPalette.success when the file is first loaded.
 */
private val PositiveGreen = BivrPalette.success
