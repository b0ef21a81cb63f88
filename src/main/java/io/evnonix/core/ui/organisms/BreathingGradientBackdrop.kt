/*
 * Paints animated green radial-gradient backdrops on a Compose Canvas. rememberBreathClockState
 * supplies a millisecond frame time, and each draw pass turns it into cosine and sine waves with
 * different periods so the layers drift out of step. Each pass recolors reusable color-stop arrays
 * in place, then paints two drifting radial bubbles and a wash that fades to the surface color.
 * HomeBreathingBackdrop draws the fixed Home layout. MorphingBreathingBackdrop moves from an intro
 * composition toward that layout, scaled to 0.48 of its height, as homeMatch rises to 1.
 */
package io.evnonix.core.ui.organisms

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.drawscope.withTransform
import io.evnonix.core.ui.tokens.BivrPalette
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin

/**
 * Home green breathing backdrop. Use this to match Home exactly.
 */
@Composable
fun HomeBreathingBackdrop(
    modifier: Modifier = Modifier,
    animated: Boolean = true,
) {
    // When animated is false the clock never ticks, and every wave below falls back to a constant,
    // so the backdrop is a still frame.
    val clock = rememberBreathClockState(animated)

    // The array is allocated once and its entries are overwritten on every draw, so no new array
    // is built per frame. It assumes the palettes hold at least Positions.size entries.
    val stops = remember {
        Array(Positions.size) { index ->
            Positions[index] to BivrPalette.greenBreathPaletteA[index]
        }
    }
    // The wash is transparent out to 81% of its radius and then fades to the surface color.
    // Centered at the top with radius h, it softens the lower corners into the surface.
    val wash = remember {
        arrayOf(
            0.00f to Color(0x00FFFFFF),
            0.81f to Color(0x00FFFFFF),
            1.00f to BivrPalette.surface,
        )
    }

    Canvas(modifier = modifier) {
        val elapsed = clock.value
        // The periods differ (7 s, 11 s, 8.5 s) so the waves rarely line up. For example, elapsed
        // 3500 gives phaseA 0.5, and breathe becomes (1 - cos π) / 2 = 1.
        val phaseA = (elapsed % 7_000L) / 7_000f
        val phaseB = (elapsed % 11_000L) / 11_000f
        val phaseC = (elapsed % 8_500L) / 8_500f
        // This is a raised cosine over 0..1 that starts at 0 when the phase is 0. The still frame
        // uses the midpoint 0.5.
        val breathe = if (animated) (1f - cos(2f * PI.toFloat() * phaseA)) / 2f else 0.5f
        // The half-cycle shift makes this wave start at 1 where breathe starts at 0, so the two
        // bubbles swell alternately.
        val breatheOutOfPhase =
            if (animated) {
                (1f - cos(2f * PI.toFloat() * (phaseC + 0.5f))) / 2f
            } else {
                0.5f
            }
        val driftA =
            if (animated) {
                sin(2f * PI.toFloat() * phaseA)
            } else {
                0f
            }
        val driftB =
            if (animated) {
                sin(2f * PI.toFloat() * (phaseC + 0.3f))
            } else {
                0f
            }
        // Over the 11 s cycle, warmth slides the stops from palette A to palette B. The still
        // frame stays on pure A.
        val warmth =
            if (animated) {
                (1f - cos(2f * PI.toFloat() * phaseB)) / 2f
            } else {
                0f
            }

        // Reading clock.value inside the draw lambda means each new frame only redraws, and the
        // stops mutated here feed both bubbles.
        Positions.indices.forEach { index ->
            stops[index] =
                Positions[index] to
                        lerp(
                            BivrPalette.greenBreathPaletteA[index],
                            BivrPalette.greenBreathPaletteB[index],
                            warmth,
                        )
        }

        val w = size.width
        val h = size.height

        val centerX = w / 2f
        // The center swings between 1.1h and 0.9h, so bubble A mostly sits below the bottom edge
        // and rises into view as breathe grows.
        val centerYA =
            h *
                    lerpFloat(
                        start = 1.1f,
                        stop = 0.9f,
                        fraction = breathe,
                    )
        val centerYB = h * lerpFloat(1.2f, 1.05f, breatheOutOfPhase)
        val radiusFactorA = lerpFloat(0.95f, 1.35f, breathe)
        val radiusFactorB =
            lerpFloat(
                0.85f,
                1.25f,
                breatheOutOfPhase,
            )

        // The alpha ranges from 0.55 * 0.7 = 0.385 to 0.82 * 0.7 = 0.574. The second bubble uses
        // the same breathe-driven alpha.
        drawRect(
            brush =
            Brush.radialGradient(
                colorStops = stops,
                center = Offset(centerX + driftA * w * 0.15f, centerYA),
                radius = h * radiusFactorA,
            ),
            alpha = lerpFloat(0.55f, 0.82f, breathe) * 0.7f,
        )

        drawRect(
            brush =
            Brush.radialGradient(
                colorStops = stops,
                center = Offset(centerX - driftB * w * 0.15f, centerYB),
                radius = h * radiusFactorB,
            ),
            alpha = lerpFloat(0.55f, 0.82f, breathe) * 0.7f,
        )

        // The wash is drawn last and at full opacity so it covers both bubbles near the bottom
        // corners.
        drawRect(
            brush =
            Brush.radialGradient(
                colorStops = wash,
                center = Offset(centerX, 0f),
                radius = h,
            ),
        )
    }
}

/**
 * Morphing breathing backdrop driven by progress, warmth and home-match fractions.
 */
@Composable
fun MorphingBreathingBackdrop(
    progress: () -> Float,
    modifier: Modifier = Modifier,
    warmth: () -> Float = { 0f },
    homeMatch: () -> Float = { 0f },
) {
    // Continuously animate the breathing effect
    val animatedClock = rememberBreathClockState(true)

    // There are separate arrays for the two bubbles because each one blends the palettes with its
    // own triangle wave.
    val stopsA = remember {
        Array(Positions.size) { index ->
            Positions[index] to BivrPalette.greenBreathPaletteA[index]
        }
    }
    val stopsB = remember {
        Array(Positions.size) { index ->
            Positions[index] to BivrPalette.greenBreathPaletteA[index]
        }
    }

    Canvas(modifier = modifier.fillMaxSize()) {
        val elapsed = animatedClock.value
        // All three inputs are clamped, so callers may pass values outside 0..1.
        val p = progress().coerceIn(0f, 1f)
        val warmP = warmth().coerceIn(0f, 1f)
        val homeMatchP = homeMatch().coerceIn(0f, 1f)

        // Breathing animation phases - continuously running
        val phaseA = (elapsed % 7_000L) / 7_000f
        val phaseB = (elapsed % 8_000L) / 8_000f
        val phaseC = (elapsed % 8_500L) / 8_500f
        val phaseD = (elapsed % 11_000L) / 11_000f

        val breathe = (1f - cos(2f * PI.toFloat() * phaseA)) / 2f
        val breatheOutOfPhase = (1f - cos(2f * PI.toFloat() * (phaseC + 0.5f))) / 2f
        val driftA = sin(2f * PI.toFloat() * phaseA)
        val driftB = sin(2f * PI.toFloat() * (phaseC + 0.3f))

        // Breathing blend between gradient A and B
        val breatheBlend = (1f - cos(2f * PI.toFloat() * phaseD)) / 2f

        // Triangle-wave blend, offset by progress; the two layers run half a cycle apart
        val blendA = tri(phaseB + p)
        val blendB = tri(phaseB + p + 0.5f)

        Positions.indices.forEach { index ->
            // Staggered warmth injection from top to bottom
            val indexWarmth = staggeredWarmth(warmP, index, Positions.size)
            val gradA = lerp(
                BivrPalette.greenBreathPaletteA[index],
                BivrPalette.warmBreathPaletteA[index],
                indexWarmth
            )
            val gradB = lerp(
                BivrPalette.greenBreathPaletteB[index],
                BivrPalette.warmBreathPaletteB[index],
                indexWarmth
            )
            // currentGrad uses the same 11 s raised cosine Home uses for warmth, so at homeMatch 1
            // both bubbles get identical stops that follow Home's color cycle.
            val currentGrad = lerp(gradA, gradB, breatheBlend)
            stopsA[index] =
                Positions[index] to lerp(lerp(gradA, gradB, blendA), currentGrad, homeMatchP)
            stopsB[index] =
                Positions[index] to lerp(lerp(gradA, gradB, blendB), currentGrad, homeMatchP)
        }

        val w = size.width
        val h = size.height

        // Intro up to MorphPeak, then travel into the final composition
        val centerFactor: Float
        val radiusFactor: Float
        val ambientFactor: Float
        val ambientRadiusFactor: Float
        val ambientStopBase: Float
        // The intro maps p from 0 to 0.7 onto t from 0 to 1, and the rest maps p from 0.7 to 1.
        // For example, p 0.85 gives t 0.5, centerFactor 0.525 and radiusFactor 0.7125. Both
        // branches meet at p = MorphPeak, so the motion is continuous.
        if (p <= MorphPeak) {
            val t = (p / MorphPeak).coerceIn(0f, 1f)
            centerFactor = lerpFloat(1f, 0.55f, t)
            radiusFactor = lerpFloat(0.5f, 0.85f, t)
            ambientFactor = lerpFloat(0.98f, 0.18f, t)
            ambientRadiusFactor = lerpFloat(0.55f, 1.05f, t)
            ambientStopBase = lerpFloat(0.42f, 0.7f, t)
        } else {
            val t = ((p - MorphPeak) / 0.3f).coerceIn(0f, 1f)
            centerFactor = lerpFloat(0.55f, 0.5f, t)
            radiusFactor = lerpFloat(0.85f, 0.575f, t)
            ambientFactor = lerpFloat(0.18f, 0f, t)
            ambientRadiusFactor = lerpFloat(1.05f, 0.5f, t)
            ambientStopBase = lerpFloat(0.7f, 0.81f, t)
        }

        val layerAlpha = lerpFloat(0.55f, 0.82f, breathe) * 0.7f
        val verticalOffsetA = lerpFloat(0.05f, -0.05f, breathe) * h
        val verticalOffsetB = lerpFloat(0.05f, -0.05f, breatheOutOfPhase) * h
        val breathingSize = lerpFloat(0.85f, 1.17f, breathe)
        val breathingSizeB = lerpFloat(0.85f, 1.17f, breatheOutOfPhase)

        // Home geometry is scaled to this height when matching Home
        val homeScale = h * 0.48f
        val centerX = w * 0.5f

        // Radial centers/geometry, blended towards the Home layout by homeMatch
        val driftAmountA = driftA * w
        // The drift amplitude moves from 13% to Home's 15% of the width as homeMatch goes from 0
        // to 1.
        val iX = lerpFloat(centerX + driftAmountA * 0.13f, centerX + driftAmountA * 0.15f, homeMatchP)
        val iY = lerpFloat(
            h * centerFactor + verticalOffsetA,
            lerpFloat(1.1f, 0.9f, breathe) * homeScale,
            homeMatchP
        )
        val baseRadius = radiusFactor * h
        val iR = lerpFloat(
            breathingSize * baseRadius,
            lerpFloat(0.95f, 1.35f, breathe) * homeScale,
            homeMatchP
        )

        val driftAmountB = driftB * w
        // Bubble B drifts opposite to A (minus sign) and sits 0.06h lower in the intro layout.
        val bX = lerpFloat(centerX - 0.13f * driftAmountB, centerX - driftAmountB * 0.15f, homeMatchP)
        val bY = lerpFloat(
            (centerFactor + 0.06f) * h + verticalOffsetB,
            lerpFloat(1.2f, 1.05f, breatheOutOfPhase) * homeScale,
            homeMatchP
        )
        val bR = lerpFloat(
            baseRadius * 0.9f * breathingSizeB,
            lerpFloat(0.85f, 1.25f, breatheOutOfPhase) * homeScale,
            homeMatchP
        )

        // At homeMatch 1 the wash takes Home's shape: top-centered, with radius homeScale and a
        // stop at 0.81.
        val ambientCenterY = lerpFloat(ambientFactor * h, 0f, homeMatchP)
        val ambientRadius = lerpFloat(h * ambientRadiusFactor, homeScale, homeMatchP)
        val ambientStop = lerpFloat(ambientStopBase, 0.81f, homeMatchP)

        // Widened horizontally until the backdrop matches Home
        val revealScaleX = lerpFloat(GradientWiden, 1f, homeMatchP)

        // Solid surface base
        drawRect(color = BivrPalette.surface)

        // All three layers scale together around the top center.
        withTransform(
            {
                // Scaling only x around the top center stretches all three layers sideways by up
                // to 1.6. The solid base drawn before the transform is not scaled, so it still
                // fills the canvas.
                scale(
                    scaleX = revealScaleX,
                    scaleY = 1f,
                    pivot = Offset(centerX, 0f),
                )
            },
        ) {
            // === LAYER 1: Bubble A ===
            drawRect(
                brush =
                    Brush.radialGradient(
                        colorStops = stopsA,
                        center = Offset(iX, iY),
                        radius = iR,
                    ),
                alpha = layerAlpha,
            )
            // === LAYER 2: Bubble B ===
            drawRect(
                brush =
                    Brush.radialGradient(
                        colorStops = stopsB,
                        center = Offset(bX, bY),
                        radius = bR,
                    ),
                alpha = layerAlpha,
            )
            // === LAYER 3: Ambient wash ===
            drawRect(
                brush =
                    Brush.radialGradient(
                        colorStops =
                            arrayOf(
                                0.00f to Color(0x00F6F6F6),
                                ambientStop to Color(0x00F6F6F6),
                                1.00f to BivrPalette.surface,
                            ),
                        center = Offset(centerX, ambientCenterY),
                        radius = ambientRadius,
                    ),
            )
        }
    }
}

@Composable
fun rememberBreathClockState(running: Boolean = true): State<Long> {
    // The current monotonic time in ms seeds the state, so the first frame already has a plausible
    // clock value.
    val nowMs = System.nanoTime() / 1_000_000L
    // A change to running restarts the producer. When running is false it returns at once and the
    // value stops updating.
    return produceState(initialValue = nowMs, key1 = running) {
        if (!running) return@produceState
        // The loop suspends until each frame and stores that frame's time. It ends when the
        // producer leaves composition or its key changes.
        while (true) withFrameMillis { value = it }
    }
}

/**
 * The first stop is at 0.48, so the inner 48% of each bubble's radius is a flat first color before
 * the gradient begins.
 */
private val Positions =
    floatArrayOf(
        0.48f,
        0.61f,
        0.74f,
        0.87f,
        1.00f,
    )

// Horizontal widening of the morphing gradient and the progress at which its intro ends
private const val GradientWiden = 1.6f
/**
 * MorphPeak is the progress that ends the intro. The remaining 0.3 runs the travel into the final
 * composition.
 */
private const val MorphPeak = 0.7f

/**
 * This is a triangle wave with period 1: it rises from 0 to 1 over the first half and falls back.
 * For example, 1.3 gives 0.6 and 1.8 gives 0.4. floor keeps negative inputs in range.
 */
private fun tri(x: Float): Float {
    val f = x - floor(x)
    return if (f < 0.5f) f * 2f else 2f - f * 2f
}

private fun staggeredWarmth(
    w: Float,
    i: Int,
    n: Int,
): Float {
    // Offsets are spread from 0 for the first index to 0.5 for the last, and each index ramps over
    // a window of 0.5. So warmth 0 leaves every stop cold and warmth 1 makes every stop fully
    // warm.
    val offset = if (n > 1) (i.toFloat() / (n - 1)) * 0.5f else 0f
    val c = ((w - offset) / 0.5f).coerceIn(0f, 1f)
    // Smoothstep eases the ramp in and out while keeping 0 and 1 as endpoints.
    return c * c * (3f - 2f * c)
}

/**
 * fraction is not clamped. Values outside 0..1 extrapolate beyond start or stop.
 */
private fun lerpFloat(
    start: Float,
    stop: Float,
    fraction: Float,
): Float = start + (stop - start) * fraction
