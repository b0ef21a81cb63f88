/*
 * Draws a pill-shaped button that grows from the touch point on press and springs back on release,
 * and calls onClick during that spring-back rather than at finger-up. The main overload keeps
 * three remembered holders: the Animatable scale, the transform origin and the current animation
 * Job. The pointer handler writes them and graphicsLayer reads them. Each press cancels the stored
 * Job, launches the press tween and waits for release. It then launches a spring whose damping and
 * stiffness are interpolated from the hold time. The text overload only adds a minimum size and a
 * styled label.
 */
package io.evnonix.core.ui.atoms

import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.util.lerp
import io.evnonix.core.ui.tokens.BivrPalette
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// Dark hero pill button. onInk text on ink fill.
//
// Click animation: press-anchored squish. Scale to PressScale on initial press, then
// spring back to 1f. Spring profile is interpolated based on hold duration via
// `lerp(BaseStiffness, MaxBounceStiffness, t)`:
//
//  – Quick tap: base spring (damping 0.50 / stiffness 400).
//  – Held (up to MaxHoldForBounceMs): bouncier spring (damping 0.38 / stiffness 280).
//
// The `damping` + `stiffness` axes of the SpringSpec interpolate independently from the
// scale tween, so the on-press scale animation stays consistent — only the release
// behavior changes with hold duration.
private const val PressScale = 1.06f              // peak scale during press
/**
 * A damping ratio below 1 is underdamped, so both the tap spring and the held spring overshoot
 * below 1f before settling.
 */
private const val BaseDamping = 0.50f             // quick tap damping ratio
private const val MaxBounceDamping = 0.38f        // fully held damping ratio
private const val BaseStiffness = 400f            // quick tap spring constant
private const val MaxBounceStiffness = 280f       // held spring constant (lower for slower, longer bounce)
private const val ClickFireScaleThreshold = 1.001f // exact equality is unreliable for damped springs — fire onClick once scale settles back below this
/**
 * Example: a 150 ms hold gets VIRTUAL_KEY. A hold of exactly 200 ms gets LONG_PRESS, because the
 * check is strictly less-than.
 */
private const val QuickTapThresholdMs = 200L      // tap classification threshold for the haptic choice
/**
 * Example: a 400 ms hold gives t = 0.5, so damping is 0.44 and stiffness is 340. Any hold of 800
 * ms or more gives t = 1 and the full 0.38 and 280.
 */
private const val MaxHoldForBounceMs = 800L       // hold duration past which the bounce stops getting bouncier (caps the lerp)

/**
 * Main overload: it boxes a row of caller content in a filled, clipped and optionally bordered
 * shape, and drives the press scale from raw pointer input rather than a clickable, so no ripple
 * is drawn.
 */
@Composable
fun BivrHeroButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = RoundedCornerShape(9999.dp),
    containerColor: Color = BivrPalette.ink,
    border: BorderStroke? = null,
    contentPadding: PaddingValues = PaddingValues(horizontal = 64.dp, vertical = 16.dp),
    contentColor: Color = BivrPalette.onInk,
    content: @Composable RowScope.() -> Unit,
) {
    // Kept for performHapticFeedback on release.
    val view = LocalView.current
    // Latest onClick, read at fire time so the gesture block never calls an outdated handler.
    val currentOnClick = rememberUpdatedState(onClick)
    // Composition-scoped coroutine scope for the press and release animations.
    val scope = rememberCoroutineScope()
    // Starts at rest scale 1f and is remembered, so the in-progress value survives recomposition.
    val scale = remember { Animatable(1f) }
    // Press location, normalized 0..1 (x, y) — used as the scale's transform origin so
    // the squish stretches FROM the finger. Stored in a state holder because
    // graphicsLayer reads it.
    val origin = remember { mutableStateOf(TransformOrigin.Center) }
    // Single in-flight animation Job. Resetting cancels prior animateTo and starts a
    // fresh one from the current value — gives a contiguous trajectory instead of
    // two animations racing each other.
    val animJob = remember { mutableStateOf<Job?>(null) }

    // Modifier order matters here. Alpha and graphicsLayer wrap everything after them, so fill,
    // border and content fade and scale as one. Padding comes last, so the touch area covers the
    // whole padded pill.
    Box(
        modifier
            .alpha(if (enabled) 1f else 0.5f)
            .graphicsLayer {
                // Because scale.value is read inside the graphicsLayer block, animation frames
                // update only the layer and do not recompose the content.
                scaleX = scale.value
                scaleY = scale.value
                // Example: a press at (30, 10) px on a 120 by 40 px button gives
                // TransformOrigin(0.25, 0.25), so the growth spreads out from that upper-left
                // point.
                transformOrigin = origin.value
            }
            .clip(shape)
            .background(containerColor, shape)
            .let { if (border != null) it.border(border, shape) else it }
            .pointerInput(enabled) {
                // pointerInput is keyed on enabled, so toggling it restarts this block. When
                // disabled, the block returns at once and no press is ever seen, leaving only the
                // 0.5 alpha.
                if (!enabled) return@pointerInput
                // Only onPress is used. It runs for each down, and tryAwaitRelease inside it
                // returns true on a normal up and false when the gesture is cancelled.
                detectTapGestures(
                    onPress = { pressOffset ->
                        // 1) Cancel any in-flight animation from the previous press —
                        //    otherwise an interrupted release spring would race the new
                        //    press animation and produce a visible snap.
                        animJob.value?.cancel()
                        origin.value = TransformOrigin(
                            pressOffset.x / size.width,
                            pressOffset.y / size.height,
                        )
                        animJob.value = scope.launch {
                            // The tween starts from whatever scale the cancelled job left behind,
                            // so a press during a release spring grows from mid-bounce instead of
                            // from 1f.
                            scale.animateTo(
                                PressScale,
                                tween(durationMillis = 120, easing = FastOutSlowInEasing),
                            )
                        }
                        // 2) Down-keyframe → 3) finger-on-button idle phase, ended by
                        //    either an up-keyframe (release) or 4) cancellation (drag off).
                        //    Measure hold duration so the release spring's bounce-on-hold
                        //    profile can scale with `t`.
                        val pressStart = System.currentTimeMillis()
                        val released = tryAwaitRelease()
                        val holdDuration = (System.currentTimeMillis() - pressStart).coerceAtLeast(0)
                        // t = 0 → quick tap.
                        // t = 1 → held for MaxHoldForBounceMs or longer.
                        val t = (holdDuration.coerceAtMost(MaxHoldForBounceMs) / MaxHoldForBounceMs.toFloat())
                            .coerceIn(0f, 1f)
                        // Interpolate damping AND stiffness together so the bounce
                        // changes both shape and rhythm when the user lingers on the button.
                        val releaseSpring: SpringSpec<Float> = spring(
                            dampingRatio = lerp(BaseDamping, MaxBounceDamping, t),
                            stiffness = lerp(BaseStiffness, MaxBounceStiffness, t),
                        )
                        if (released) {
                            // Haptic fires on release; onClick fires once the release
                            // spring brings the scale back down to ~1f.
                            //  - VIRTUAL_KEY for a quick tap.
                            //  - LONG_PRESS for a held press.
                            view.performHapticFeedback(
                                if (holdDuration < QuickTapThresholdMs) HapticFeedbackConstants.VIRTUAL_KEY
                                else HapticFeedbackConstants.LONG_PRESS
                            )
                            // The Job is stored so the next press can cancel it. If the spring has
                            // not yet crossed the threshold when that happens, this release ends
                            // without calling onClick.
                            animJob.value = scope.launch {
                                // This flag is local to the launch, so each release gets its own
                                // latch.
                                var fired = false
                                // The trailing block runs on every animation frame with the
                                // Animatable as receiver, so value is the current scale.
                                scale.animateTo(1f, releaseSpring) {
                                    // Example: on the way down from 1.06, the spring passes 1.001
                                    // and onClick runs. The later overshoot below 1f and the
                                    // rebound are ignored because fired is already true.
                                    if (!fired && value <= ClickFireScaleThreshold) {
                                        fired = true
                                        // This runs inside a frame callback on the composition
                                        // scope, so the click lands while the spring is still
                                        // moving.
                                        currentOnClick.value()
                                    }
                                }
                            }
                        } else {
                            // Drag-off cancellation: return to rest with the
                            // same (t-scaled) spring used on a real release.
                            // No haptic and no onClick.
                            animJob.value = scope.launch {
                                // This Job is stored too, so a fresh press can interrupt this
                                // return spring like any other.
                                scale.animateTo(1f, releaseSpring)
                            }
                        }
                    },
                )
            }
            .padding(contentPadding),
        contentAlignment = Alignment.Center,
    ) {
        // The row centres the caller's content vertically, and the Box's contentAlignment centres
        // it overall.
        // contentColor is what content's texts and icons take when they set no colour themselves.
        CompositionLocalProvider(LocalContentColor provides contentColor) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                content()
            }
        }
    }
}

@Composable
fun BivrHeroButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = BivrPalette.ink,
    contentColor: Color = BivrPalette.onInk,
    contentPadding: PaddingValues = PaddingValues(horizontal = 64.dp, vertical = 16.dp),
) {
    // No shape or border is passed, so the label form is always the default full pill with no
    // outline. The 220 by 56 dp minimum applies only where the incoming constraints leave the size
    // open.
    BivrHeroButton(
        onClick = onClick,
        modifier = modifier.defaultMinSize(minWidth = 220.dp, minHeight = 56.dp),
        enabled = enabled,
        containerColor = containerColor,
        contentPadding = contentPadding,
    ) {
        // The label is 16 sp semibold in contentColor, which defaults to the onInk tone that is
        // paired with the ink fill.
        Text(
            text = text,
            color = contentColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
