/*
 * Builds a Compose Shape outline for a rectangle whose four corners each get their own radius, all
 * sharing one smoothing value. It hands the four corner points and a CornerRounding per corner to
 * a RoundedPolygon, then turns that polygon into a Path. Each dp radius is converted to pixels
 * with the given density and clamped to half the shorter side of the box.
 */
package io.evnonix.core.ui.tokens

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.graphics.shapes.CornerRounding
import androidx.graphics.shapes.RoundedPolygon

/** iOS-style smooth rounded rect. `IOS_SMOOTHING` (0.6) is the default smoothing. */
class SmoothCornerShape(
    private val topLeft: Dp,
    private val topRight: Dp = topLeft,
    private val bottomRight: Dp = topLeft,
    private val bottomLeft: Dp = topLeft,
    private val smoothing: Float = IOS_SMOOTHING,
) : Shape {

    constructor(cornerRadius: Dp, smoothing: Float = IOS_SMOOTHING) :
        this(cornerRadius, cornerRadius, cornerRadius, cornerRadius, smoothing)

    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        // An empty or zero-width box gets an empty path instead of a polygon with degenerate
        // corners.
        if (size.minDimension <= 0f) return Outline.Generic(Path())

        val maxRadiusPx = size.minDimension / 2f
        val rw = size.width
        val rh = size.height

        // Corners are listed bottom-right, bottom-left, top-left, top-right, and the rounding list
        // follows that same order. layoutDirection is not used, so corners do not swap in
        // right-to-left layouts.
        val polygon = RoundedPolygon(
            floatArrayOf(rw, rh, 0f, rh, 0f, 0f, rw, 0f),
            perVertexRounding = listOf(
                cornerRounding(density, maxRadiusPx, bottomRight),
                cornerRounding(density, maxRadiusPx, bottomLeft),
                cornerRounding(density, maxRadiusPx, topLeft),
                cornerRounding(density, maxRadiusPx, topRight),
            ),
            centerX = rw / 2f,
            centerY = rh / 2f,
        )

        return Outline.Generic(toComposePath(polygon))
    }

    /**
     * At density 2, 24.dp is 48 px. On a 60 by 80 px shape the limit is 30, so that radius becomes
     * 30, and a negative radius becomes 0.
     */
    private fun cornerRounding(density: Density, maxRadiusPx: Float, dp: Dp) = CornerRounding(
        radius = with(density) { dp.toPx() }.coerceIn(0f, maxRadiusPx),
        smoothing = smoothing,
    )

    override fun toString(): String =
        "SmoothCornerShape(" +
            "tl=$topLeft, tr=$topRight, br=$bottomRight, bl=$bottomLeft, " +
            "s=$smoothing)"

    companion object {
        const val IOS_SMOOTHING = 0.6f
    }
}
