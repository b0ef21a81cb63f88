package io.evnonix.core.ui.organisms

/**
 * One sticker already settled on the board, placed at [offsetX]/[offsetY]
 * with the given [rotation] and [scale].
 */
data class StuckSticker(
    val id: String,
    val imageUrl: String?,
    val offsetX: Float,
    val offsetY: Float,
    val rotation: Float,
    val scale: Float,
)
