/*
 * Draws a short confetti burst over its content, replaying it each time `trigger` changes to a
 * positive value. The particle list is remembered per trigger and seeded from it, so one value
 * always yields the same cloud. A frame-driven effect writes elapsed seconds into `elapsed`, which
 * makes the Canvas redraw. Each redraw computes every particle's position in closed form from that
 * time. Resetting `elapsed` to -1 after the burst hides the overlay.
 */
package io.evnonix.core.ui.organisms

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp
import io.evnonix.core.ui.tokens.BivrPalette
import kotlin.math.sin
import kotlin.random.Random

/**
 * Confetti burst overlay.
 *
 * Each launch (when [trigger] changes to a positive value) spawns a fresh
 * cloud of particles that falls with simple per-particle gravity and horizontal
 * sway. The animation runs for ~2.4 s and then the overlay draws nothing.
 *
 * The overlay is non-interactive: it forwards pointer events further down
 * the tree because Canvas without a clickable modifier doesn't consume input.
 *
 * @param trigger A new burst starts whenever this changes to a positive
 *                value; non-positive values draw nothing.
 */
@Composable
fun ConfettiOverlay(
	trigger: Int,
	modifier: Modifier = Modifier,
) {
	// `-1` = no active burst. Otherwise holds elapsed seconds since trigger.
	var elapsed by remember { mutableFloatStateOf(-1f) }

	// Regenerate particles whenever the trigger changes (and is positive).
	val particles = remember(trigger) {
		// Seeding with `trigger` makes the cloud repeatable for a given value rather than random
		// on each recomposition.
		if (trigger > 0) generateParticles(Random(trigger)) else emptyList()
	}

	LaunchedEffect(trigger) {
		if (trigger <= 0) return@LaunchedEffect
		// The first frame's timestamp is the time origin, so elapsed time starts at zero on the
		// burst's first drawn frame.
		val start = withFrameNanos { it }
		var t = 0f
		while (t < DurationSec) {
			val nanos = withFrameNanos { it }
			// Converts nanoseconds to seconds, e.g. a 1_200_000_000 ns gap gives 1.2 s.
			t = (nanos - start) / 1_000_000_000f
			elapsed = t
		}
		elapsed = -1f
	}

	// Skips the Canvas entirely before the first frame and after the burst ends.
	if (elapsed < 0f || particles.isEmpty()) return

	Canvas(modifier = modifier.fillMaxSize()) {
		val gravity = Gravity.dp.toPx()

		particles.forEach { p ->
			val localT = elapsed - p.delay
			// A particle stays hidden until its own random delay, up to 0.35 s, has passed.
			if (localT < 0f) return@forEach

			val x = p.xFraction * size.width +
					p.driftDp.dp.toPx() * localT +
					sin(p.swayFreq * localT + p.swayPhase) * p.swayAmpDp.dp.toPx()

			// Uses constant acceleration, e.g. startY -40 dp, speed 120 dp/s and t = 1 s give -40
			// + 120 + 240 = 320 dp.
			val y = p.startYDp.dp.toPx() +
					p.fallSpeedDp.dp.toPx() * localT +
					0.5f * gravity * localT * localT

			// Drops particles already below the bottom edge, with a 40 px margin.
			if (y > size.height + 40f) return@forEach

			// Alpha stays 1 until the last 0.6 s, then falls linearly, e.g. elapsed 2.1 gives 0.3
			// / 0.6 = 0.5.
			val alpha = ((DurationSec - elapsed) / FadeTailSec).coerceIn(0f, 1f)
			val w = p.widthDp.dp.toPx()
			val h = p.heightDp.dp.toPx()
			val rotation = p.initialRotation + p.rotationSpeed * localT

			val center = Offset(x, y)
			// Rotating about the particle's own center spins it in place instead of swinging it
			// around the origin.
			withTransform({ rotate(rotation, center) }) {
				drawRoundRect(
					color = p.color.copy(alpha = alpha),
					topLeft = Offset(x - w / 2f, y - h / 2f),
					size = Size(w, h),
					cornerRadius = CornerRadius(w * 0.35f),
				)
			}
		}
	}
}

// ── Particle generation ──────────────────────────────────────────────────────

private const val DurationSec = 2.4f
private const val FadeTailSec = 0.6f
private const val Gravity = 480f // dp/s²
private const val ParticleCount = 90

private val Palette = listOf(
	BivrPalette.celebrationGreen,
	BivrPalette.accent,
	BivrPalette.chipPurple,
	Color(0xFFFFC83D),
	Color(0xFFFF7AB6),
	Color(0xFF55C1FF),
)

/**
 * Each particle takes its random values in a fixed order, so reordering the fields changes the
 * cloud produced for every trigger.
 */
private fun generateParticles(rng: Random): List<Particle> {
	val list = ArrayList<Particle>(ParticleCount)
	repeat(ParticleCount) {
		list += Particle(
			xFraction = rng.nextFloat(),
			startYDp = -40f - rng.nextFloat() * 80f, // spawn slightly above the top
			fallSpeedDp = rng.nextFloat() * 220f + 120f,
			driftDp = (rng.nextFloat() - 0.5f) * 90f,
			swayFreq = rng.nextFloat() * 4f + 2f,
			swayPhase = rng.nextFloat() * 6.28f,
			swayAmpDp = 4f + rng.nextFloat() * 14f,
			initialRotation = rng.nextFloat() * 360f,
			rotationSpeed = (rng.nextFloat() - 0.5f) * 720f,
			widthDp = rng.nextFloat() * 6f + 6f,
			heightDp = rng.nextFloat() * 8f + 10f,
			color = Palette[rng.nextInt(Palette.size)],
			delay = 0.35f * rng.nextFloat(),
		)
	}
	return list
}
