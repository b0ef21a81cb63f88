/*
 * Draws a rounded, faintly white card that stacks rows vertically, plus a matching hairline
 * divider to place between them. The caller supplies the rows and decides where dividers go; each
 * divider's start inset should line up with the text of the row above it.
 */
package io.evnonix.core.ui.atoms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.evnonix.core.ui.tokens.SmoothCornerShape

/**
 * Left inset for a glass-card divider drawn after an icon row, so the
 * divider starts where the row's text column begins.
 */
val iconRowDividerStart: Dp = 70.dp

/**
 * Container that wraps a group of rows in a glass card. Rounded corners,
 * translucent white background, no shadow. Caller composes the rows and
 * adds dividers between them via [BivrGlassDivider].
 */
@Composable
fun BivrGlassGroup(
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Clip comes before background so the fill takes the rounded 24dp shape. Caller modifiers come
    // first and are followed by full width.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(SmoothCornerShape(24.dp, 1f))
            .background(Color.White.copy(alpha = 0.08f)),
        content = content,
    )
}

/**
 * Hairline separator inside a [BivrGlassGroup]. Use between rows that
 * belong to the same group. [startIndent] should match the leading inset of
 * the row above — 16dp for plain rows, [iconRowDividerStart] for icon-row
 * layouts. Defaults to 16dp.
 */
@Composable
fun BivrGlassDivider(startIndent: Dp = 16.dp) {
    // The line uses the card's own 0.08 white, so over the card it shows slightly brighter.
    // Passing iconRowDividerStart gives a 70dp left gap and a fixed 16dp right gap.
    HorizontalDivider(
        modifier = Modifier.padding(start = startIndent, end = 16.dp),
        thickness = 1.dp,
        color = Color.White.copy(alpha = 0.08f),
    )
}
