/*
 * Turns a graphics-shapes RoundedPolygon into a Compose Path by walking its cubic curves, so
 * SmoothCornerShape can hand the outline to Compose.
 */
package io.evnonix.core.ui.tokens

import androidx.compose.ui.graphics.Path
import androidx.graphics.shapes.RoundedPolygon

/** The polygon's outline as a closed Compose path, one cubicTo per cubic of the polygon. */
internal fun toComposePath(polygon: RoundedPolygon): Path {
    val path = Path()
    val cubics = polygon.cubics
    if (cubics.isEmpty()) return path
    path.moveTo(cubics.first().anchor0X, cubics.first().anchor0Y)
    for (c in cubics) {
        path.cubicTo(c.control0X, c.control0Y, c.control1X, c.control1Y, c.anchor1X, c.anchor1Y)
    }
    path.close()
    return path
}
