/*
 * Draws a row of evenly spaced circles on one Canvas. Each circle's opacity fades linearly with
 * its distance from a fractional position, and that position is read inside the draw block, so the
 * dots restyle during a swipe without recomposition.
 */
package io.evnonix.core.ui.atoms

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs
import kotlin.ranges.coerceAtLeast

/**
 * Row of pager indicator dots.
 *
 * Each dot's alpha depends on its distance to the current pager [position] (a function, so the dots
 * animate at draw time without recomposing): the dot at the current page uses [maxAlpha], dots a full
 * page or more away use [minAlpha].
 *
 * Stateless atom: the caller passes the pager position (e.g. `pagerState.currentPage +
 * pagerState.currentPageOffsetFraction`). Nothing is drawn when [count] is not positive.
 */
@Composable
fun PageDots(
    count: Int,
    position: () -> Float,
    modifier: Modifier = Modifier,
    dotSize: Dp = 7.dp,
    gap: Dp = 8.dp,
    color: Color = Color.Black,
    minAlpha: Float = 0.20f,
    maxAlpha: Float = 0.95f,
) {
    // An empty row still reserves nothing, because the Canvas and its size modifier are never
    // created.
    if (count <= 0) return
    Canvas(
        modifier
            .size(
                width = dotSize * count + gap * (count - 1).coerceAtLeast(0),
                height = dotSize,
            ),
    ) {
        val dotPx = size.height
        // The step equals dotSize plus gap in pixels. For 3 dots of 7dp with an 8dp gap, the width
        // is 37dp and the step is (37 − 7) / 2 = 15dp.
        val stepPx = if (count > 1) (size.width - dotPx) / (count - 1) else 0f
        val radius = dotPx / 2f
        val pos = position().coerceIn(0f, (count - 1).toFloat())
        for (i in 0 until count) {
            // With pos 1.4 and the default alphas, dot 1 gets 0.20 + 0.75 × 0.6 = 0.65, dot 2 gets
            // 0.50, and dot 0 is clamped to 0.20.
            val alpha = minAlpha + (maxAlpha - minAlpha) * (1f - abs(i.toFloat() - pos)).coerceIn(0f, 1f)
            drawCircle(
                color = color.copy(alpha = alpha),
                radius = radius,
                center = Offset(stepPx * i + radius, radius),
            )
        }
    }
}
