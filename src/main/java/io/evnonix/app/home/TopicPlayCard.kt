/*
 * Draws the square cards of the home grid: a gradient tile with a chip and title at top-left, a
 * trailing indicator at bottom-right, and an optional outlined, tilted sticker image near the
 * bottom-left corner. TopicCardFrame holds all of the shared behaviour. It runs a press pipeline
 * that animates a scale value, which a graphicsLayer block reads, and it also applies the dimmed
 * half alpha, animates a white overlay and reports the sticker's root-coordinate center.
 * TopicPlayCard fills that frame for a playable topic, with a minutes chip, a play circle tinted
 * with the scheme's chip colour, and onPlay as the tap trigger. Callers never touch the scale
 * state; they steer the card only through tappable, dimmed and lighten.
 */
package io.evnonix.app.home

import android.view.HapticFeedbackConstants

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.transformations
import coil3.size.Size

import io.evnonix.app.R
import io.evnonix.core.ui.tokens.SmoothCornerShape
import io.evnonix.core.ui.tokens.geistFontFamily
import io.evnonix.core.ui.tokens.shaders.StickerOutlineTransformation

import kotlinx.coroutines.launch

/** Sticker width as a fraction of the card — uniform on every card. */
private const val StickerShare = 0.46f

/** Rotation applied to the sticker, in degrees. */
private const val StickerTiltDeg = -8f

/** Smooth-cornered card shape. */
val TopicCardShape = SmoothCornerShape(cornerRadius = 32.dp, smoothing = 1f)

/** Edge size handed to the sticker outline transformation — uniform on every card. */
private val StickerSize = 80.dp

/** How far the sticker is pushed past the card's bottom-left corner — uniform on every card. */
private val StickerSink = 8.dp

/** The constant stroke painted around every sticker's content. */
private val StickerOutline = 4.dp

/**
 * Shared frame for every home grid card — the one container that owns the press/disable/
 * lighten behaviour and the sticker mechanics; callers vary the outer [modifier], the
 * [title]/[chipText] strings, the [chipTextColor], the [gradient], the [imageUrl], the
 * [trailing] indicator, and [onTap].
 *
 * @param onTap the card's trigger — fires on a successful (non-canceled) press; not
 *   called at all while [tappable] is false (the press pipeline isn't installed then).
 *
 * @param tappable whether the card responds to the press gesture at all (scale-down +
 *   [onTap] + haptic). When false the press pipeline is skipped entirely and the card
 *   is passive.
 *
 * @param dimmed renders the card at half alpha.
 *
 * @param lighten target alpha of a white overlay over the card; the frame animates
 *   toward it.
 *
 * @param onStickerCenter reports the sticker image's root-coordinate center.
 */
@Composable
fun TopicCardFrame(
    title: String,
    chipText: String,
    chipTextColor: Color,
    gradient: List<Long>,
    imageUrl: String?,
    trailing: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    tappable: Boolean = true,
    dimmed: Boolean = false,
    lighten: Float = 0f,
    onStickerCenter: (Offset) -> Unit = {},
    onTap: () -> Unit = {},
) {
    val density = LocalDensity.current
    // Outline stroke width resolved to px for the transformation.
    val outlinePx = with(density) { StickerOutline.toPx() }
    // Rounded to whole pixels and passed as optimizeUntil; for example, 80 dp at density 2.75
    // becomes 220 px.
    val stickerEdgePx = with(density) { StickerSize.roundToPx() }
    // Remembered across recompositions and starting at 1 (full size). The press coroutines animate
    // it, and the graphicsLayer block reads it.
    val scale = remember { Animatable(1f) }
    // Press animations are launched in this composition-bound scope instead of the gesture
    // coroutine, so the scale-down runs while tryAwaitRelease is still suspended.
    val scope = rememberCoroutineScope()
    val view = LocalView.current
    // Latest onTap, read when a press completes so the gesture handler needn't restart.
    val currentOnTap = rememberUpdatedState(onTap)
    // Eases toward lighten over 220 ms, so a jump from 0 to 0.6 fades the overlay in instead of
    // snapping.
    val lightenAnimated by animateFloatAsState(
        targetValue = lighten,
        animationSpec = tween(durationMillis = 220),
        label = "card-lighten",
    )
    // Animated press scale plus the dimmed card's half alpha.
    val scaleBlock: GraphicsLayerScope.() -> Unit = remember(scale, dimmed) {
        {
            // scale.value is read inside the layer block, so each animation frame changes the
            // layer's transform.
            scaleX = scale.value
            scaleY = scale.value
            // The layer comes first in the chain, so this alpha dims everything: gradient,
            // overlay, sticker, chip, title and trailing.
            alpha = if (dimmed) 0.5f else 1f
        }
    }
    // Order matters here. The layer goes first so that scale and alpha cover the whole card, and
    // aspectRatio(1f) makes the card square. clip comes before background so the gradient follows
    // the smooth corners, and the border is drawn on top. Each Long in gradient becomes a colour
    // through Color(Long).
    val cardModifier = modifier
        .graphicsLayer(scaleBlock)
        .aspectRatio(1f)
        .clip(TopicCardShape)
        .background(Brush.verticalGradient(gradient.map { Color(it) }))
        .border(width = 3.dp, color = Color.White.copy(alpha = 0.4f), shape = TopicCardShape)
    // Non-tappable cards skip pointerInput entirely. When enabled: scale 1 -> 0.95
    // (110ms ease-out) on press, 0.95 -> 1 spring (damping 0.42) on release, a haptic tick
    // and [onTap] only on a successful (non-canceled) press.
    val cardModifierWithTap = if (tappable) {
        // The handler is keyed on stable holders, including the State for onTap rather than onTap
        // itself, so it stays the same instance across recompositions.
        val tapHandler = remember(scope, scale, view, currentOnTap) {
            PointerInputEventHandler {
                detectTapGestures(
                    onPress = {
                        scope.launch {
                            // This 110 ms ease-out shrink runs in the background while the press
                            // waits for release.
                            scale.animateTo(0.95f, tween(durationMillis = 110, easing = FastOutSlowInEasing))
                        }
                        val success = tryAwaitRelease()
                        scope.launch {
                            // The spring runs after both a release and a cancellation, so the card
                            // always returns to size. At damping 0.42 it overshoots past 1 before
                            // it settles. A new animateTo on the same Animatable cancels a shrink
                            // that is still running.
                            scale.animateTo(1f, spring(dampingRatio = 0.42f, stiffness = 320f))
                        }
                        if (success) {
                            // The haptic tick and the tap happen only when tryAwaitRelease reports
                            // a real release, not a cancel.
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                            // The callback is read at release time, so it is always the most
                            // recent onTap passed in.
                            currentOnTap.value()
                        }
                    },
                )
            }
        }
        // The Unit key means the detector never restarts for the life of this composition.
        cardModifier.pointerInput(Unit, tapHandler)
    } else {
        cardModifier
    }
    // Children draw in the order they are declared. The overlay sits under the sticker and text,
    // so lighten washes only the gradient. Every child is also cut to TopicCardShape by the clip
    // on the card.
    Box(modifier = cardModifierWithTap) {
        // White overlay whose alpha tracks the animated lighten value.
        if (lightenAnimated > 0f) {
            // matchParentSize covers the card without taking part in the Box's measurement.
            Box(Modifier.matchParentSize().background(Color.White.copy(alpha = lightenAnimated)))
        }
        // Outlined, tilted sticker image pushed past the card's bottom-left corner.
        if (imageUrl != null) {
            // The view's context is what builds the image request.
            val context = view.context
            // The request is rebuilt on every recomposition. Size.ORIGINAL loads the source at
            // full resolution, and the transformation then adds a stroke of outlinePx around the
            // content.
            val stickerRequest = ImageRequest.Builder(context)
                .data(imageUrl)
                .size(Size.ORIGINAL)
                .crossfade(true)
                .transformations(
                    StickerOutlineTransformation(
                        outlineWidthPx = outlinePx,
                        fitPx = stickerEdgePx,
                    ),
                )
                .build()
            // Remembered per onStickerCenter, so the positioning callback stays the same instance
            // until the caller passes a new lambda. It fires after each placement with the center
            // of the image's root bounds.
            val reportCenter = remember(onStickerCenter) {
                { coords: LayoutCoordinates -> onStickerCenter(coords.boundsInRoot().center) }
            }
            // The sticker is 46% of the card's width and square, so a 200 dp card gives a 92 dp
            // sticker. It is shifted 8 dp left and 8 dp down and then tilted -8°. Any part past
            // the card's edge is cut off by the card's clip.
            AsyncImage(
                model = stickerRequest,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(StickerShare)
                    .aspectRatio(1f)
                    .offset(x = -StickerSink, y = StickerSink)
                    .graphicsLayer { rotationZ = StickerTiltDeg }
                    .onGloballyPositioned(reportCenter),
            )
        }
        // Chip and title, top-left.
        Column(
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The chip is a white pill with a faint border, and it wraps its text with 8 dp
            // horizontal and 3 dp vertical padding.
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(Color.White)
                    .border(1.dp, Color.Black.copy(alpha = 0.1f), CircleShape)
                    .padding(horizontal = 8.dp, vertical = 3.dp),
            ) {
                // chipTextColor lets each variant tint the chip label to match its scheme.
                Text(
                    text = chipText,
                    color = chipTextColor,
                    fontSize = 14.sp,
                    fontFamily = geistFontFamily,
                )
            }
            // An 8 dp gap separates the chip from the title below it.
            Spacer(Modifier.height(8.dp))
            // The title is always black, whatever the gradient behind it. The tight letter spacing
            // and the 21 sp line height keep titles that wrap onto two lines compact.
            Text(
                text = title,
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = geistFontFamily,
                letterSpacing = (-0.4).sp,
                lineHeight = 21.sp,
            )
        }
        // Trailing indicator, bottom-right.
        Box(modifier = Modifier.align(Alignment.BottomEnd).padding(16.dp)) {
            // The caller's indicator is drawn last, so it stays above the sticker, and it keeps 16
            // dp from the bottom-right corner.
            trailing()
        }
    }
}

/** Tappable playable-topic card — the play-topic variant of [TopicCardFrame]. */
@Composable
fun TopicPlayCard(
    title: String,
    imageUrl: String?,
    minutes: Int,
    scheme: TopicCardScheme,
    onPlay: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Leaves tappable, dimmed and lighten at their defaults, so the card is active, at full alpha
    // and without an overlay. minutes is passed both as the plural quantity and as the format
    // argument, so 1 picks the singular form and 25 picks the plural one.
    TopicCardFrame(
        title = title,
        chipText = pluralStringResource(R.plurals.minutes, minutes, minutes),
        chipTextColor = Color(scheme.chipText),
        gradient = scheme.gradient,
        imageUrl = imageUrl,
        trailing = {
            // Play circle — the whole card is the tappable surface.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(Color.White)
                    .border(1.dp, Color.Black.copy(alpha = 0.08f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // The icon shares the chip's text colour, so both accents on the card match the
                // scheme.
                Icon(
                    imageVector = Icons.Filled.PlayArrow,
                    contentDescription = null,
                    tint = Color(scheme.chipText),
                    modifier = Modifier.size(20.dp),
                )
            }
        },
        modifier = modifier,
        onTap = onPlay,
    )
}
