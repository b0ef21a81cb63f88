/*
 * Draws an animated gold coin pile on a Compose Canvas with a small 3D model: points are built as
 * V vectors, passed through Scene.view and projected by Scene.screen to pixels with y pointing up.
 * A one-shot drop progress from 0 to 1 decides when each stacked coin and then the hero coin fall
 * in. An infinite transition drives the pile rotation, the hero flip and the sparkle twinkle.
 * Every coin goes through coin, which draws rim quads, a face disc, an inner ring and an optional
 * star, rewinding one shared Path before each shape.
 */
package io.evnonix.app.stake

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.lerp
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Gold coins dropping into slowly turning stacks, then one larger spinning
 * coin landing above them, with twinkling sparkles. Canvas-drawn: coins are
 * rim segments plus a lit face, and stacks are depth-sorted each frame.
 */
@Composable
fun CoinPile(modifier: Modifier = Modifier) {
    // Runs once, linearly over DropMs, and acts as a shared clock: pile and hero subtract their
    // own delays from it.
    val drop = remember { Animatable(0f) }
    // The Unit key keeps recomposition from restarting the drop.
    LaunchedEffect(Unit) { drop.animateTo(1f, tween(DropMs, easing = LinearEasing)) }
    val spinTransition = rememberInfiniteTransition("coins")
    // Sweeps 0 to Turn radians every 14 s; 0 and Turn give the same cos and sin, so the restart
    // has no jump.
    val pileSpin = spinTransition.animateFloat(
        0f, Turn,
        infiniteRepeatable(
            tween(14_000, easing = LinearEasing),
            RepeatMode.Restart,
        ),
        label = "pile",
    )
    // One hero turn takes 3.6 s; sparkles reuse this angle too.
    val heroSpin = spinTransition.animateFloat(
        0f, Turn,
        infiniteRepeatable(tween(3_600, easing = LinearEasing), RepeatMode.Restart),
        label = "hero",
    )
    Canvas(modifier) {
        // unit is the smaller of the two scales, so a 7.6 by 8.7 unit scene always fits, e.g.
        // 380x870 px gives min(50, 100) = 50 px per unit.
        val s = Scene(
            center = Offset(size.width / 2f, size.height * BaseLine),
            unit = minOf(size.width / SceneWidth, size.height / SceneHeight),
        )
        shadow(s)
        pile(s, pileSpin.value, drop.value)
        hero(s, heroSpin.value, drop.value)
        sparkles(s, heroSpin.value)
    }
}

private fun DrawScope.shadow(s: Scene) {
    val c = s.screen(s.view(V(0f, 0f, 0f)))
    val r = 4.2f * s.unit
    drawOval(
        Brush.radialGradient(
            listOf(Color.Black.copy(alpha = 0.16f), Color.Transparent), center = c,
            radius = r,
        ),
        topLeft = Offset(c.x - r, c.y - r * 0.42f),
        size = Size(r * 2f, r * 0.84f),
    )
}

/**
 * Rotates each stack origin about the y axis, then sorts by z ascending so larger z is painted
 * later and covers the rest.
 */
private fun DrawScope.pile(s: Scene, spin: Float, drop: Float) {
    val cos = cos(spin); val sin = sin(spin)
    val path = Path()
    val stacks = Stacks
        .map { st ->
            val world = V(st.x * cos + st.z * sin, 0f, -st.x * sin + st.z * cos)
            world to st
        }
        .sortedBy { (world, _) -> world.z }
    // Counts stacks in depth order, so the drop stagger follows draw order rather than list order.
    var depthIndex = 0
    for ((world, st) in stacks) {
        repeat(st.coins) { level ->
            val delay = depthIndex % 7 * 0.018f + level * 0.07f
            val t = ((drop - delay) / 0.38f).coerceIn(0f, 1f)
            // Coins that have not started falling are skipped, not drawn at their start height.
            if (t <= 0f) return@repeat
            // Offset from ±0.066 units that depends only on counts, so it stays fixed across
            // frames: 5 coins, level 1 gives 172 % 7 = 4, so +0.022.
            val jitterX = ((st.coins * 31 + level * 17) % 7 - 3) * 0.022f
            // Coins sit 0.3 apart (twice half) and start 5 units above their rest height; radial
            // and tangent are the rotated x and z axes, so the rim shading turns with the pile.
            coin(
                s, path,
                center = V(world.x + jitterX, Thickness * (level + 0.5f) + 5f * (1f - bounce(t)), world.z - jitterX),
                normal = V(0f, 1f, 0f),
                radial = V(cos, 0f, -sin),
                tangent = V(sin, 0f, cos),
                radius = Radius,
                half = Thickness / 2f,
                emblem = level == st.coins - 1,
            )
        }
        depthIndex++
    }
}

/**
 * The hero starts at drop 0.45 and lands exactly at drop 1.
 */
private fun DrawScope.hero(s: Scene, spin: Float, drop: Float) {
    val t = ((drop - 0.45f) / 0.55f).coerceIn(0f, 1f)
    if (t <= 0f) return
    // The normal turns about the vertical axis, so the coin flips edge-on. Its radius reaches full
    // 1.55 at t = 0.5, and it bobs ±0.18 twice per turn around height 4.9.
    val flip = V(sin(spin), 0f, cos(spin))
    coin(
        s, Path(),
        center = V(0f, 4.9f + 0.18f * sin(spin * 2f) + 3f * (1f - bounce(t)), 0f),
        normal = flip,
        radial = V(flip.z, 0f, -flip.x),
        tangent = V(0f, 1f, 0f),
        radius = minOf(1f, t * 2f) * 1.55f,
        half = 0.2f,
        emblem = true,
    )
}

/**
 * Point on a circle of radius rad at angle a in the radial–tangent plane, shifted h along the
 * normal; rad 0 gives the cap center.
 */
private fun coinRing(s: Scene, c: V, n: V, r: V, t: V, a: Float, rad: Float, h: Float): V =
    s.view(c + n * h + r * (rad * cos(a)) + t * (rad * sin(a)))

private fun DrawScope.coin(
    s: Scene, path: Path, center: V, normal: V, radial: V, tangent: V,
    radius: Float, half: Float, emblem: Boolean,
) {
    // 36 segments, so 10° each.
    val step = Turn / Segments
    // Rim: one quad per segment, drawn only where it faces the camera.
    for (i in 0 until Segments) {
        val a0 = i * step; val a1 = step + a0; val am = step / 2f + a0
        // Segment's outward direction without the center offset, used for both culling and
        // lighting.
        val out = s.view(radial * cos(am) + tangent * sin(am))
        val edge = coinRing(s, center, normal, radial, tangent, a0, radius, half)
        if (!s.faces(out, edge)) continue
        // The Path is shared, so each shape rewinds it first.
        path.rewind()
        path.polygon(listOf(
            s.screen(edge),
            s.screen(coinRing(s, center, normal, radial, tangent, a1, radius, half)),
            s.screen(coinRing(s, center, normal, radial, tangent, a1, radius, -half)),
            s.screen(coinRing(s, center, normal, radial, tangent, a0, radius, -half)),
        ))
        // Every other segment is darkened to 82% for a ridged edge.
        val lit = light(out) * (if (i % 2 == 0) 1f else 0.82f)
        drawPath(path, shade(lit))
        // Also strokes the same outline 1 px wide in the same color, so neighbouring quads
        // overlap.
        drawPath(path, shade(lit), style = Stroke(1f))
    }
    // Visible cap: gradient fill, inner ring, optional star emblem.
    val facing = s.faces(
        s.view(normal),
        coinRing(s, center, normal, radial, tangent, 0f, 0f, half),
    )
    // Draws the +half cap when its normal faces the viewer, otherwise the -half cap.
    val h = if (facing) half else -half
    // The normal is flipped to point out of whichever cap is drawn.
    val faceLight = light(s.view(normal * (if (facing) 1f else -1f)))
    coinDisc(path, s, step, h, center, normal, radial, tangent, radius)
    // The gradient runs across the face from 108° to 288°, 0.25 brighter at the start.
    drawPath(
        path,
        Brush.linearGradient(
            listOf(shade(faceLight + 0.25f), shade(faceLight - 0.1f)),
            start = s.screen(coinRing(s, center, normal, radial, tangent, (3f * PI / 5f).toFloat(), radius, h)),
            end = s.screen(coinRing(s, center, normal, radial, tangent, (8f * PI / 5f).toFloat(), radius, h)),
        ),
    )
    coinDisc(path, s, step, h, center, normal, radial, tangent, radius * 0.76f)
    // At least 1 px wide; e.g. radius 0.92 at unit 50 gives 3.22 px.
    drawPath(path, shade(faceLight - 0.28f), style = Stroke(width = max(1f, s.unit * radius * 0.07f)))
    if (emblem) {
        path.rewind()
        // Ten vertices 36° apart alternate between radius 0.52 and 0.23, starting at π/2, which
        // makes a five-point star with one tip along tangent.
        repeat(10) { i ->
            val a = (i * PI / 5 + PI / 2).toFloat()
            val rr = radius * if (i % 2 == 0) 0.52f else 0.23f
            val p = s.screen(coinRing(s, center, normal, radial, tangent, a, rr, h))
            if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
        }
        path.close()
        drawPath(path, shade(faceLight - 0.22f))
    }
}

/**
 * Rewinds path and traces a closed 36-gon; callers then fill or stroke it.
 */
private fun coinDisc(path: Path, s: Scene, step: Float, h: Float, c: V, n: V, r: V, t: V, rad: Float) {
    path.rewind()
    for (i in 0 until Segments) {
        val p = s.screen(coinRing(s, c, n, r, t, i * step, rad, h))
        if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y)
    }
    path.close()
}

/**
 * Sparkles skip view and sit at fixed scene offsets; abs(sin) peaks twice per hero turn, and each
 * sparkle is phase-shifted by 1.3 rad.
 */
private fun DrawScope.sparkles(s: Scene, spin: Float) {
    val path = Path()
    Sparkles.forEachIndexed { i, (x, y) ->
        val a = abs(sin(spin + i * 1.3f))  // twinkle in/out
        val c = Offset(s.center.x + x * s.unit, s.center.y - y * s.unit)
        // Size and alpha share a, so at a = 0 a sparkle vanishes.
        val r = 0.42f * s.unit * a
        val rr = r * 0.22f
        path.rewind()
        // Four tips at r and four diagonal inner points at 0.22r form a four-point star.
        val pts = listOf(
            Offset(0f, -r), Offset(rr, -rr), Offset(r, 0f), Offset(rr, rr),
            Offset(0f, r), Offset(-rr, rr), Offset(-r, 0f), Offset(-rr, -rr),
        )
        path.polygon(pts.map { c + it })
        drawPath(path, SparkleColor.copy(alpha = a))
    }
}

/**
 * Needs at least one point, because pts[0] is read unguarded.
 */
private fun Path.polygon(pts: List<Offset>) {
    moveTo(pts[0].x, pts[0].y)
    for (i in 1 until pts.size) lineTo(pts[i].x, pts[i].y)
    close()
}

/**
 * A 0.3 ambient floor plus 0.7 times the cosine between outward and LightFrom, clamped at 0; since
 * LightFrom has length about 1, results range from 0.3 to about 1.
 */
private fun light(outward: V): Float {
    val l = sqrt(outward.dot(outward))
    return 0.3f + 0.7f * max(0f, outward.dot(LightFrom) / l)
}

/**
 * Clamps first, because callers add offsets such as +0.25. Below 0.6 the color blends dark to
 * gold, above it gold to light; lit 0.3 lands halfway between GoldDark and Gold.
 */
private fun shade(lit: Float): Color {
    val f = lit.coerceIn(0f, 1f)
    return if (f < 0.6f) lerp(GoldDark, Gold, f / 0.6f) else lerp(Gold, GoldLight, (f - 0.6f) / 0.4f)
}

/** Quadratic landing bounce: 0 at 0, 1 settled at 1, one small rebound. */
private fun bounce(t: Float): Float =
    if (t < 0.7f) t / 0.7f * (t / 0.7f)
    else 1f - 0.32f * ((t - 0.7f) / 0.3f) * (1f - (t - 0.7f) / 0.3f)

private const val Distance = 22f
private const val Radius = 0.92f
private const val Segments = 36
private const val Pitch = 0.5f
private const val BaseLine = 0.79f
private const val SceneWidth = 7.6f
private const val SceneHeight = 8.7f
private const val DropMs = 1500
private const val Thickness = 0.3f
/**
 * 2π as a Float.
 */
private const val Turn = 6.2831855f
private val LightFrom = V(-0.45f, 0.65f, 0.62f)
private val Gold = Color(0xFFF2AE2E)
private val GoldDark = Color(0xFF9A5B0E)
private val GoldLight = Color(0xFFFFE9A6)
private val SparkleColor = Color(0xFFFFC93C)

/**
 * Sparkle centers in scene units relative to Scene.center, y up.
 */
private val Sparkles = listOf(-3.2f to 4.6f, 3.1f to 5.4f, -2.4f to 5.4f, 2.6f to 2.9f, -3.5f to 1.8f)

// World-space piles (x, z of stack origins). Y comes from the drop.
private val Stacks = listOf(
    Stack(0f, 0f, 8),      // the pile center
    Stack(-1.95f, 0.35f, 5),
    Stack(1.95f, 0.25f, 6),
    Stack(-0.95f, 1.8f, 3),
    Stack(1.05f, 1.8f, 2),
    Stack(-1.05f, -1.7f, 6),
    Stack(1.0f, -1.75f, 4),
)
