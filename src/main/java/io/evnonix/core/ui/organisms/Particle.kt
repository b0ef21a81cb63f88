package io.evnonix.core.ui.organisms

import androidx.compose.ui.graphics.Color

/**
 * One confetti particle.
 */
internal data class Particle(
    val xFraction: Float,    // horizontal anchor as a fraction of the width
    val startYDp: Float,
    val fallSpeedDp: Float,
    val driftDp: Float,
    val swayFreq: Float,
    val swayPhase: Float,
    val swayAmpDp: Float,
    val initialRotation: Float,    // initial rotation
    val rotationSpeed: Float,
    val widthDp: Float,
    val heightDp: Float,
    val color: Color,
    val delay: Float,
)
