package io.evnonix.core.ui.organisms

import androidx.compose.ui.geometry.Offset

/**
 * One sticker in flight towards its slot. [start] is the launch point and
 * [targetOffset] the resting point; [arcLift], [lateral], [spinDeg] and
 * [stiffness] shape the flight, [targetScale] the final size.
 */
data class StickerFlyer(
    val id: String,
    val slug: String,
    val imageUrl: String,
    val start: Offset,
    val arcLift: Float,
    val lateral: Float,
    val spinDeg: Float,
    val stiffness: Float,
    val targetOffset: Offset,
    val targetScale: Float,
)
