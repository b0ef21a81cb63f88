/*
 * Draws an animated mask of drifting, twinkling dots over content, and can lift the dots away to
 * reveal what lies beneath. generateDots builds the dot layout once per size, density, color and
 * region set, using a random generator seeded from the canvas size, so the same size always yields
 * the same pattern. One frame loop advances a shared clock that the Canvas reads for each dot's
 * wobble and twinkle. A separate effect drives the reveal progress that the Canvas uses to raise,
 * spread and fade the dots.
 */
package io.evnonix.core.ui.organisms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import kotlin.math.sin
import kotlin.random.Random

// Dots per 1000 square pixels of covered area.
private const val DefaultDensity = 16f

/**
 * Bounds on the dot count from generateDots. A 50x20 area at density 16 gives 16 dots, which is
 * raised to 30.
 */
private const val MinDots = 30
private const val MaxDots = 2200

// Per-dot drift amplitude and radius are sampled once inside these ranges;
// separate x/y frequencies give each dot its own Lissajous-like path.
private const val MinDriftPx = 1.8f
private const val MaxDriftPx = 4.6f
private const val MinRadiusPx = 2.0f
private const val MaxRadiusPx = 4.0f
/**
 * The twinkle factor runs from this value up to 1, so a dot dims to at most half its base alpha
 * and never vanishes while covered.
 */
private const val TwinkleFloor = 0.5f

// Reveal animation parameters.
private const val RevealMs = 720
private const val MaxEscapeDriftPx = 26f
private const val RiseMarginPx = 120f

/**
 * Full turn in radians, used to spread the random phases over a whole sine cycle.
 */
private const val TwoPi = (Math.PI * 2.0).toFloat()

private val SpoilerGrey = Color(0xFF8C8C8C)

/**
 * Renders randomly placed, drifting and twinkling dots over the bounds of [modifier].
 * If [regions] is non-null and contains non-empty rects, dots are sampled inside
 * those rects only. Otherwise, dots cover the whole canvas.
 *
 * On [revealed] going true: animates a reveal progress linearly over [RevealMs],
 * lifting dots off the top of the canvas with a sideways drift and fading them out.
 * After the animation completes, [onRevealComplete] is invoked. On [revealed]
 * going false, the overlay snaps back to fully covered.
 */
@Composable
fun SpoilerOverlay(
    revealed: Boolean,
    modifier: Modifier = Modifier,
    color: Color = SpoilerGrey,
    dotDensity: Float = DefaultDensity,
    regions: List<Rect>? = null,
    onRevealComplete: () -> Unit = {},
) {
    // Starts at zero, so nothing is drawn until onSizeChanged reports a real size and triggers
    // recomposition.
    var bounds by remember { mutableStateOf(IntSize.Zero) }
    val dots = remember(bounds, dotDensity, color, regions) {
        if (bounds.width == 0 || bounds.height == 0) {
            emptyList()
        } else {
            // The seed depends only on size. For example, 300x200 gives 300*31+200 = 9500, so
            // recomposing at the same size reproduces the same layout.
            generateDots(bounds, dotDensity, color, regions, Random(bounds.width * 31 + bounds.height))
        }
    }

    // Seconds since the frame loop started. It is kept in state so that each write redraws the
    // Canvas.
    val timeSeconds = remember { mutableFloatStateOf(0f) }
    val reveal = remember { Animatable(0f) }

    // Once fully revealed nothing is drawn, so the frame loop is not needed.
    val settled = revealed && reveal.value >= 1f
    // Keyed on emptiness and settled, so the loop restarts when dots appear and stops once the
    // reveal has finished.
    LaunchedEffect(dots.isEmpty(), settled) {
        if (dots.isEmpty() || settled) return@LaunchedEffect
        // The first frame time is the zero point, so the drift starts from each dot's phase.
        val start = withFrameNanos { it }
        while (true) {
            val now = withFrameNanos { it }
            timeSeconds.floatValue = (now - start) / 1_000_000_000f
        }
    }

    // Restarts on every change of revealed. A reveal that is in progress is cancelled if revealed
    // turns false, and it then snaps back to covered.
    LaunchedEffect(revealed) {
        if (revealed) {
            reveal.animateTo(
                targetValue = 1f,
                animationSpec = tween(durationMillis = RevealMs, easing = LinearEasing),
            )
            // Runs only after animateTo completes, not when the animation is cancelled part way.
            onRevealComplete()
        } else {
            reveal.snapTo(0f)
        }
    }

    Canvas(modifier = modifier.onSizeChanged { bounds = it }) {
        if (dots.isEmpty()) return@Canvas
        val progress = reveal.value
        // Rise distance grows quadratically with progress and ends past the
        // top edge by RiseMarginPx.
        val rise = progress * progress * (size.height + RiseMarginPx)
        val tSec = timeSeconds.floatValue
        dots.forEach { dot ->
            val wx = sin(tSec * dot.freqX + dot.phaseX) * dot.driftPx
            val wy = sin(tSec * dot.freqY + dot.phaseY) * dot.driftPx
            // Maps the sine into 0..1. The next line then rescales that into TwinkleFloor..1.
            val twinkleWave = 0.5f + 0.5f * sin(tSec * dot.twinkleFreq + dot.twinklePhase)
            val twinkle = TwinkleFloor + (1f - TwinkleFloor) * twinkleWave

            // During reveal each dot rises by its own share of the global
            // rise and drifts sideways by its own escape offset.
            val effectiveWy = wy - (dot.escapeFactor * rise)
            val effectiveWx = wx + (progress * dot.escapeDriftPx)

            val cx = dot.x + effectiveWx
            val cy = dot.y + effectiveWy
            val baseAlpha = dot.alpha * twinkle
            // Base alpha is at least 0.7*0.5 = 0.35. The skip below therefore hits only near the
            // end of the reveal, and at progress 1 everything is skipped.
            val faded = baseAlpha * (1f - progress)
            if (faded <= 0.01f) return@forEach
            drawCircle(
                color = dot.color,
                radius = dot.radius,
                center = Offset(cx, cy),
                alpha = faded.coerceIn(0f, 1f),
            )
        }
    }
}

private fun generateDots(
    size: IntSize,
    density: Float,
    color: Color,
    regions: List<Rect>?,
    rng: Random,
): List<SpoilerDot> {
    // Zero-area rects are dropped. If none remain, the whole canvas is covered.
    val safeRegions = regions?.filter { it.width > 0f && it.height > 0f }.orEmpty()
    val totalArea = if (safeRegions.isNotEmpty()) {
        safeRegions.fold(0f) { acc, r -> acc + r.width * r.height }
    } else {
        size.width.toFloat() * size.height
    }
    // A 300x200 canvas gives 60000/1000*16 = 960 dots.
    val numDots = ((totalArea / 1000f) * density).toInt().coerceIn(MinDots, MaxDots)
    // Each dot's color is picked between a darkened and a lightened version of the base color, so
    // the dots vary in shade.
    val darkVariant = lerp(color, Color.Black, 0.25f)
    val lightVariant = lerp(color, Color.White, 0.45f)

    return List(numDots) {
        val (px, py) = if (safeRegions.isNotEmpty()) {
            val r = pickByArea(safeRegions, totalArea, rng)
            r.left + rng.nextFloat() * r.width to r.top + rng.nextFloat() * r.height
        } else {
            rng.nextFloat() * size.width to rng.nextFloat() * size.height
        }
        SpoilerDot(
            x = px,
            y = py,
            radius = MinRadiusPx + rng.nextFloat() * (MaxRadiusPx - MinRadiusPx),
            color = lerp(darkVariant, lightVariant, rng.nextFloat()),
            driftPx = MinDriftPx + rng.nextFloat() * (MaxDriftPx - MinDriftPx),
            freqX = 0.6f + rng.nextFloat() * 1.8f,
            freqY = 0.6f + rng.nextFloat() * 1.8f,
            phaseX = rng.nextFloat() * TwoPi,
            phaseY = rng.nextFloat() * TwoPi,
            twinkleFreq = 1.4f + rng.nextFloat() * 2.8f,
            twinklePhase = rng.nextFloat() * TwoPi,
            alpha = 0.7f + rng.nextFloat() * 0.3f,
            escapeFactor = 0.7f + rng.nextFloat() * 0.6f,
            escapeDriftPx = (rng.nextFloat() - 0.5f) * 2f * MaxEscapeDriftPx,
        )
    }
}

// Picks a region with probability proportional to its area.
private fun pickByArea(regions: List<Rect>, totalArea: Float, rng: Random): Rect {
    // Example: for areas 100 and 300 (total 400) with pick 250, the first subtraction leaves 150
    // and the second goes negative, so the second rect is chosen.
    var pick = rng.nextFloat() * totalArea
    for (r in regions) {
        pick -= r.width * r.height
        if (pick <= 0f) return r
    }
    // Reached when float rounding leaves pick just above zero after the last subtraction.
    return regions.last()
}
