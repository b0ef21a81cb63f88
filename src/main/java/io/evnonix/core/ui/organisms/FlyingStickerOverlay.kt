/*
 * Places stickers on a card and animates a sticker flying to its landing spot.
 * computeStickerPlacement samples random offsets from the card centre. It rejects any that crowd
 * earlier stickers, then returns a StuckSticker in dp with a tilt and a scale. FlyingStickerActor
 * draws one flyer image and moves it along a curved path driven by one spring-animated progress
 * value. It reports arrival before it reports that the animation has finished.
 */
package io.evnonix.core.ui.organisms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp

import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.transformations

import io.evnonix.core.ui.tokens.shaders.StickerOutlineTransformation

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.sqrt
import kotlin.random.Random
import kotlin.ranges.coerceIn

/**
 * Pick a fresh spot for the landing sticker on the host card.
 * When [avoidCenterText] is true, spots inside the centre block
 * (where the text sits) are pushed out of it, and while fewer than
 * four stickers exist new ones are sent out to the left or right side.
 *
 * Math / Space:
 *   - Works entirely in the surface's pixel space, relative to the
 *     centre, then converts to dp so the returned object stores
 *     portable geometry.
 *   - The centre block is ~220 dp wide and ~120 dp tall; candidates
 *     closer than ~50-60 dp to any existing sticker are rejected so
 *     successive landings don't pile on top of each other.
 */
fun computeStickerPlacement(
    slug: String,
    imageUrl: String?,
    areaSize: IntSize,
    existing: List<StuckSticker>,
    densityVal: Float,
    avoidCenterText: Boolean = false,
): StuckSticker {
    val w = areaSize.width.toFloat()
    val h = areaSize.height.toFloat()
    // Open-zone config in dp, then convert to surface pixels once.
    val horizontalBandDp = 220f
    val verticalBandDp = 120f
    // Text-avoiding layouts use a smaller collision radius and a larger edge pad. At density 2
    // they give radius = 100 px and pad = 80 px.
    val collisionRadiusDp = if (avoidCenterText) 50f else 60f
    val padDp = if (avoidCenterText) 40f else 30f
    val bandX = horizontalBandDp * densityVal
    val bandY = verticalBandDp * densityVal
    val radius = collisionRadiusDp * densityVal
    val pad = padDp * densityVal

    // These are the half-extents of the allowed area around the centre. For 1080x1920 px with pad
    // 80 they are maxX = 460 and maxY = 880. If the pad eats the whole card, they are zero or
    // negative and the sticker lands at the centre.
    val maxX = w / 2f - pad
    val maxY = h / 2f - pad

    // The first few stickers go out to the sides of the text block.
    val forceSides = avoidCenterText && existing.size < 4

    // Stored stickers hold dp offsets, so they are scaled back to pixels to compare with the pixel
    // candidates.
    val existingPx = existing.map { Offset(it.offsetX * densityVal, it.offsetY * densityVal) }

    val chosen = if (maxX > 0 && maxY > 0) {
        var found: Offset? = null
        // Up to 151 random candidates are tried, and the first one that is clear of every existing
        // sticker is kept.
        for (attempt in 0..150) {
            var nx = (Random.nextFloat() - 0.5f) * 2f * maxX
            var ny = (Random.nextFloat() - 0.5f) * 2f * maxY
            if (forceSides) {
                val sign = if (Random.nextBoolean()) 1f else -1f
                // Side placement starts at the edge of the text band. With bandX = 440 and maxX =
                // 460 that is 220, pushed outward by up to 240. So |nx| falls in 220..460 on a
                // random side.
                var sideX = bandX / 2f
                if (maxX > sideX) {
                    sideX += Random.nextFloat() * (maxX - sideX)
                }
                nx = sign * sideX
            } else if (avoidCenterText && abs(nx) < bandX / 2f) {
                // Inside the text column: push it below the centre block.
                if (abs(ny) < bandY / 2f) {
                    ny = bandY / 2f + Random.nextFloat() * (maxY - bandY / 2f)
                }
            }
            // A candidate is crowded when its straight-line distance to any earlier sticker is
            // below radius. With an empty list, the first candidate always passes.
            val crowded = existingPx.any { prev ->
                val dx = prev.x - nx
                val dy = prev.y - ny
                sqrt(dx * dx + dy * dy) < radius
            }
            if (!crowded) {
                found = Offset(nx, ny)
                break
            }
        }
        // This path runs only when all attempts were crowded. It skips the collision check, so the
        // sticker may overlap others.
        found ?: run {
            // Fallback: take a random spot, still clear of the centre block.
            val nx = (Random.nextFloat() - 0.5f) * 2f * maxX
            var ny = (Random.nextFloat() - 0.5f) * 2f * maxY
            if (avoidCenterText && abs(nx) < bandX / 2f && abs(ny) < bandY / 2f) {
                ny = bandY / 2f + Random.nextFloat() * (maxY - bandY / 2f)
            }
            Offset(nx, ny)
        }
    } else Offset.Zero
    val finalX = chosen.x
    val finalY = chosen.y

    // Rotation leans OUTWARD — left stickers tilt CCW, right
    // stickers tilt CW — plus some random jitter.
    val normX = if (w > 0) finalX / (w / 2f) else 0f
    // Horizontal position sets the lean, and a random offset adds ±20°. A sticker at x = 460 on a
    // 1080 px card gives normX ≈ 0.85, so the base rotation is about 38°.
    val rot = normX * 45f + (Random.nextFloat() - 0.5f) * 40f
    val scale = 0.82f + Random.nextFloat() * 0.08f
    // Offsets go back to dp by dividing by density, which matches the conversion the next call
    // does on the existing list.
    return StuckSticker(
        slug,
        imageUrl,
        finalX / densityVal,
        finalY / densityVal,
        rot,
        scale,
    )
}

/**
 * Animates ONE flying sticker along a quadratic bezier curve from
 * its start to its landing position. Once the progress reaches 0.78
 * it calls [onArrived] (or after the animation, if that point was
 * never reached), and when the animation ends it calls [onFinished].
 *
 * Math:
 *   - P(t) = (1-t)² · Start + 2(1-t)t · Control + t² · Target
 *   - Control = midpoint of Start and Target, shifted sideways by
 *     [StickerFlyer.lateral] and lifted by a fraction of the
 *     sticker's own size ([StickerFlyer.arcLift]) so the path
 *     bows like a paper airplane rather than a dart.
 *   - Scale + rotation lerp linearly across the same t.
 *   - Alpha fades out over the last 20% of t.
 *
 * Spring:
 *   - A single Animatable drives everything; the spring stiffness
 *     comes from the flyer, with `dampingRatio = 0.82` for a slight
 *     overshoot.
 */
@Composable
fun FlyingStickerActor(
    flyer: StickerFlyer,
    onArrived: () -> Unit,
    onFinished: () -> Unit,
    modifier: Modifier = Modifier,
    stickerSize: Dp = 120.dp,
    outlineWidth: Dp = 5.dp,
) {
    val context = LocalContext.current
    val densityVal = LocalDensity.current
    val stickerPx = with(densityVal) { stickerSize.toPx() }
    val outlinePx = with(densityVal) { outlineWidth.toPx() }

    // Keying on flyer.id gives each new flyer a fresh progress that starts at 0.
    val progress = remember(flyer.id) { Animatable(0f) }

    // The effect restarts when the id changes. The arrived flag belongs to one run, so onArrived
    // fires at most once per flight.
    LaunchedEffect(flyer.id) {
        var arrived = false
        progress.animateTo(
            targetValue = 1f,
            animationSpec = spring(
                dampingRatio = 0.82f,
                stiffness = flyer.stiffness,
            ),
        ) {
            if (!arrived && value >= 0.78f) {
                arrived = true
                onArrived()
            }
        }
        // This makes sure onArrived has been called before onFinished when the animation
        // completes.
        if (!arrived) onArrived()
        onFinished()
    }

    // The request is cached by URL and outline width, so recomposition does not rebuild the
    // outline transformation.
    val request = remember(flyer.imageUrl, outlinePx) {
        ImageRequest.Builder(context)
            .data(flyer.imageUrl)
            .crossfade(false)
            .transformations(StickerOutlineTransformation(outlinePx))
            .build()
    }

    AsyncImage(
        model = request,
        contentDescription = null,
        contentScale = ContentScale.Fit,
        modifier = modifier
            .size(stickerSize)
            .graphicsLayer {
                // Progress is read inside the layer block, so each frame updates only drawing and
                // causes no recomposition. Clamping hides spring overshoot beyond 1.
                val t = progress.value.coerceIn(0f, 1f)
                val mx = (flyer.start.x + flyer.targetOffset.x) / 2f + flyer.lateral
                // The control point sits above the higher end of the path. For start (100,800),
                // target (300,200), lateral 40, arcLift 0.5 and a 240 px sticker it is (240, 80).
                // At t = 0.5 the sticker centre is (220, 290).
                val my = min(flyer.start.y, flyer.targetOffset.y) - flyer.arcLift * stickerPx
                val oneMinusT = 1f - t
                val nx = oneMinusT * oneMinusT * flyer.start.x +
                    2 * oneMinusT * t * mx +
                    t * t * flyer.targetOffset.x
                val ny = oneMinusT * oneMinusT * flyer.start.y +
                    2 * oneMinusT * t * my +
                    t * t * flyer.targetOffset.y
                val s = lerp(1f, flyer.targetScale, t)
                // The half-size is subtracted so the curve point marks the sticker's centre, not
                // its top-left corner.
                translationX = nx - stickerPx / 2f
                translationY = ny - stickerPx / 2f
                scaleX = s
                scaleY = s
                rotationZ = lerp(0f, flyer.spinDeg, t)
                // At t = 0.9 the fade fraction is 0.1 / 0.2, so alpha = 0.5. At t = 1 the sticker
                // is invisible.
                alpha = if (t < 0.8f) 1f else lerp(1f, 0f, (t - 0.8f) / 0.2f)
            },
    )
}
