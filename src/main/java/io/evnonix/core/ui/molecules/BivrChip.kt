/*
 * Renders one chip as a clipped, animated box whose fill depends on the bare, empty and active
 * flags, with a dashed outline drawn only when the chip is empty. Two remembered Animatables drive
 * the look: scale follows expanded, and a horizontal shift is played by wobble whenever shakeNonce
 * changes to a positive value or a press is rejected. A pointer handler installed once reads the
 * current flags through updated-state holders, then either calls onTap or bumps a counter that
 * triggers the rejection wobble with haptic and sound feedback. placeholderFor sizes an empty
 * slot's underscores from the word.
 */
package io.evnonix.core.ui.molecules

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.BivrTypography
import io.evnonix.core.ui.tokens.SmoothCornerShape
import io.evnonix.core.ui.tokens.feedback.BivrHaptics
import io.evnonix.core.ui.tokens.feedback.BivrSound

/**
 * Shared by the clip and the dashed outline, so the dashes follow the same corners as the fill.
 */
private val ChipShape = SmoothCornerShape(12.dp)

// ─── Palette ────────────────────────────────────────────────────────────────────

private val EmptyDashColor = BivrPalette.chipPurple
/**
 * With round caps, each dash grows by half the stroke width at both ends, so a 6dp dash with a 6dp
 * gap shows as about 8dp of line and 4dp of space.
 */
private val DashStrokeWidth = 2.dp
private val DashLength = 6.dp
private val DashGap = 6.dp

/**
 * One chip: a word tile, or an empty slot drawn as a dashed placeholder.
 *
 * [expanded] scales the chip up to [PressScale]; turning it off springs the
 * chip back to its normal size.
 * [shakeNonce] plays a wobble each time it changes to a positive value.
 *
 * [empty] = no word placed yet: a white fill with a 2dp dashed outline
 * ([customDashColor], or the default purple), and underscores in place of the
 * text so the chip keeps roughly the size of the word.
 *
 * [plain] drops the fill and most of the horizontal padding, as long as the
 * chip is neither [active] nor [empty].
 *
 * [customAccent] is the fill of an active chip.
 * [dense] is the inline mode: smaller text and tighter padding.
 * [tappable] (defaults to [active]) lets a released press call [onTap]; a
 * released press on a chip that is neither tappable nor empty is rejected with
 * a wobble, the rejection haptic and the error sound.
 */
@Composable
fun BivrChip(
    text: String,
    modifier: Modifier = Modifier,
    active: Boolean = false,
    expanded: Boolean = false,
    empty: Boolean = false,
    shakeNonce: Int = 0,
    customAccent: Color? = null,
    customDashColor: Color? = null,
    dense: Boolean = false,
    plain: Boolean = false,
    tappable: Boolean = active,
    onTap: (() -> Unit)? = null,
) {
    // Only an inactive, non-empty chip renders bare
    val bare = plain && !active && !empty

    // Branch order matters only for plain chips: bare already excludes active and empty, so
    // plain=true with active=true falls through to the accent fill.
    val background = when {
        bare -> Color.Transparent
        empty -> Color.White
        active -> customAccent ?: BivrPalette.accent
        else -> BivrPalette.muted
    }

    // Read inside the long-lived pointerInput(Unit) block, so they are kept
    // current across recompositions.
    val tappableNow = rememberUpdatedState(tappable && !empty)
    // Needed separately from tappableNow because an empty chip is never tappable, yet its release
    // must not take the rejection path.
    val emptyNow = rememberUpdatedState(empty)
    val onTapNow = rememberUpdatedState(onTap)

    // Both animatables are remembered so that recomposition doesn't reset an animation in
    // progress; they are read only inside graphicsLayer.
    val scaleAnim = remember { Animatable(1f) }
    val shakeAnim = remember { Animatable(0f) }
    // Captured here so that wobble, which runs outside composition, can convert ShakeAmplitude to
    // pixels.
    val density = LocalDensity.current
    val context = LocalContext.current

    // Bumped on every rejected press; each new value plays the wobble once.
    val rejectedPressCount = remember { mutableIntStateOf(0) }

    // Keyed on expanded, so each flip cancels the running animation and heads for the new target
    // from the current scale; the 0.5 damping makes the release overshoot below 1 before settling.
    LaunchedEffect(expanded) {
        if (expanded) {
            scaleAnim.animateTo(PressScale, tween(100, easing = FastOutSlowInEasing))
        } else {
            scaleAnim.animateTo(1f, spring(stiffness = 400f, dampingRatio = 0.5f))
        }
    }

    // Wrong answer: decaying oscillation at 50ms/phase
    LaunchedEffect(shakeNonce) {
        // The default 0 and negative values never wobble, and repeating the same value does not
        // restart the effect.
        if (shakeNonce > 0) wobble(shakeAnim, density)
    }

    // The first rejection raises the counter to 1, so the guard only skips the initial
    // composition.
    LaunchedEffect(rejectedPressCount.intValue) {
        if (rejectedPressCount.intValue > 0) {
            wobble(shakeAnim, density)
        }
    }

    // graphicsLayer comes first so scale and shift move the fill, outline and text together;
    // padding comes after pointerInput, so the padded area also receives touches.
    val chipModifier = modifier
        .graphicsLayer {
            scaleX = scaleAnim.value
            scaleY = scaleAnim.value
            translationX = shakeAnim.value
        }
        .clip(ChipShape)
        .background(background)
        .then(
            if (!empty) Modifier
            else Modifier.drawBehind {
                // The stroke is centered on the path, so half of it would fall
                // outside the clip. Inset by half the stroke width so the whole
                // dashed line stays inside the bounds.
                val strokePx = DashStrokeWidth.toPx()
                val inset = strokePx / 2f
                // inset shrinks the drawing size, so the outline below is built for the smaller
                // box. For example, at density 2 the stroke is 4px, the inset is 2px per side, and
                // a 100px-wide chip gets a 96px path.
                drawContext.transform.inset(inset, inset, inset, inset)
                try {
                    drawOutline(
                        outline = ChipShape.createOutline(size, layoutDirection, this),
                        color = customDashColor ?: EmptyDashColor,
                        style = Stroke(
                            width = strokePx,
                            cap = StrokeCap.Round,
                            pathEffect = PathEffect.dashPathEffect(
                                floatArrayOf(DashLength.toPx(), DashGap.toPx()),
                                phase = 0f,
                            ),
                        ),
                    )
                } finally {
                    // Placed in finally so the transform is restored even if drawing throws,
                    // leaving later drawing in this scope unshifted.
                    drawContext.transform.inset(-inset, -inset, -inset, -inset)
                }
            },
        )
        .pointerInput(Unit) {
            // Both paths run in onPress. tryAwaitRelease returns false when the gesture is
            // cancelled, so a cancelled press neither taps nor rejects.
            detectTapGestures(
                onPress = {
                    if (tappableNow.value) {
                        // Only a press that is released (not cancelled) counts as a tap
                        if (tryAwaitRelease()) {
                            // With onTap null, a tappable chip swallows the press silently.
                            onTapNow.value?.invoke()
                        }
                    } else if (tryAwaitRelease() && !emptyNow.value) {
                        // A word chip that can't be selected: wobble, haptic and sound
                        rejectedPressCount.intValue++
                        BivrHaptics.rejection(context)
                        // An empty chip reaches neither branch's effects: it is not tappable, and
                        // emptyNow blocks the rejection.
                        BivrSound.error(context)
                    }
                },
            )
        }
        .padding(
            horizontal = if (bare) 2.dp else if (dense) 11.dp else 20.dp,
            vertical = if (dense) 6.dp else 11.dp,
        )

    // Centers the text inside the padded area.
    Box(modifier = chipModifier, contentAlignment = Alignment.Center) {
        // Empty chips show underscores in place of the word
        val shownText = if (empty) placeholderFor(text) else text
        // Dense mode overrides only the size and line height of the subtitle style.
        Text(
            text = shownText,
            color = if (empty) (customDashColor ?: EmptyDashColor) else BivrPalette.ink,
            style = if (dense) BivrTypography.subtitle.copy(fontSize = 15.sp, lineHeight = 20.sp)
                else BivrTypography.subtitle,
        )
    }
}

// ─── Wobble ───────────────────────────────────────────────────────────────────

private const val PressScale = 1.12f
private val ShakeAmplitude = 10.dp

/**
 * A decaying horizontal swing that ends back at 0. Shared by the [shakeNonce]
 * wobble and the rejected-press wobble.
 */
private suspend fun wobble(shake: Animatable<Float, *>, density: Density) {
    // Converted on each call. For example, 10dp at density 3 gives 30px.
    val amplitudePx = with(density) { ShakeAmplitude.toPx() }
    // With amplitudePx=30px, the targets are -30, 25.5, -18, 12, -6 and 0. Each animateTo suspends
    // until it finishes, so the six 50ms steps run in sequence for about 300ms.
    listOf(-1f, 0.85f, -0.6f, 0.4f, -0.2f, 0f).forEach {
        shake.animateTo(amplitudePx * it, tween(50, easing = LinearEasing))
    }
}

// ─── Display mechanics ────────────────────────────────────────────────────────

/**
 * The underscore placeholder: one `_` per letter of [word], at least 3, so a
 * very short answer's slot still reads as a slot.
 */
private fun placeholderFor(word: String): String = "_".repeat(word.count(Char::isLetter).coerceAtLeast(3))
