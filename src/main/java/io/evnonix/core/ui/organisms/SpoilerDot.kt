package io.evnonix.core.ui.organisms

import androidx.compose.ui.graphics.Color

/**
 * Spoiler-effect particle.
 *
 * Per-particle:
 * - `phaseX`/`phaseY`/`freqX`/`freqY` independent motion on each axis.
 * - `escapeFactor` per-particle scalar used when particles are pushed outward.
 */
internal class SpoilerDot(
    val x: Float,
    val y: Float,
    val radius: Float,
    val color: Color,
    val driftPx: Float,
    val freqX: Float,
    val freqY: Float,
    val phaseX: Float,
    val phaseY: Float,
    val twinkleFreq: Float,
    val twinklePhase: Float,
    val alpha: Float,
    val escapeFactor: Float,
    val escapeDriftPx: Float,
)
