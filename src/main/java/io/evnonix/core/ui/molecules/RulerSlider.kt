/*
 * Draws a horizontal ruler whose scroll position is a float Animatable in value units, painted on
 * a Canvas relative to a fixed centre indicator. A drag snaps the Animatable directly, and a fling
 * decays it using a velocity from a VelocityTracker. A spring then settles it on a multiple of
 * step. Along the way, onStepCross reports each newly reached snapped value through onValueChange
 * with a haptic click. The dragging and settling flags stop the incoming value from animating the
 * ruler while a gesture or settle owns it.
 */
package io.evnonix.core.ui.molecules

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.feedback.BivrHaptics
import io.evnonix.core.ui.tokens.geistFontFamily
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Canvas-driven horizontal ruler slider. A tick is drawn at every integer;
 * the major ticks are labelled via [label]. Drag speed is tracked and a fling
 * decays through integer crossings, followed by a spring settle onto the
 * nearest step once the fling has finished.
 */
@Composable
fun RulerSlider(
    value: Int,
    onValueChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    min: Int = 5,
    max: Int = 50,
    step: Int = 1,
    labelEvery: Int = 5,
    labelFrom: Int = min,
    label: (Int) -> String = { it.toString() },
    tickColor: Color = DefaultTickColor,
    indicatorColor: Color = BivrPalette.ink,
    onActiveChange: (Boolean) -> Unit = {},
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val measurer = rememberTextMeasurer()
    // Seeded only once from the first value; later external changes reach it through the
    // LaunchedEffect keyed on value.
    val animatable = remember { Animatable(value.toFloat()) }

    // These bounds clamp snapTo, animateDecay and animateTo alike, so a fling stops at min or max
    // instead of overshooting.
    LaunchedEffect(min, max) { animatable.updateBounds(min.toFloat(), max.toFloat()) }

    var dragging by remember { mutableStateOf(false) }
    var settling by remember { mutableStateOf(false) }
    // Kept so that a new drag can cancel an in-flight decay or settle before taking over the
    // Animatable.
    var flingJob by remember { mutableStateOf<Job?>(null) }
    val tracker = remember { VelocityTracker() }

    // The gesture lambdas are created once per pointerInput key (min, max, step), so they read
    // value through this State to compare against the current value rather than the one from when
    // the gesture block started.
    val latestValue by rememberUpdatedState(value)
    // The callbacks are read the same way, so a caller's newer lambdas get the changes.
    val latestOnValueChange by rememberUpdatedState(onValueChange)
    val latestOnActiveChange by rememberUpdatedState(onActiveChange)

    // Reports the snapped value (with a haptic click) whenever the ruler crosses onto a new step.
    val onStepCross: (Float) -> Unit = { posValue ->
        val snapped = ((posValue / step).roundToInt() * step).coerceIn(min, max)
        if (snapped != latestValue) {
            // With step 5, a position of 12.4 gives 2.48, which rounds to 2 and snaps to 10, while
            // 12.6 rounds to 3 and snaps to 15. The click fires only when that snapped result
            // differs from the current value.
            BivrHaptics.onboardingClick(context)
            latestOnValueChange(snapped)
        }
    }

    // When the parent echoes a value produced by this slider mid-gesture, skipping the animation
    // here avoids a spring fighting snapTo or the settle.
    LaunchedEffect(value) {
        if (!dragging && !settling) {
            animatable.animateTo(value.toFloat(), spring(stiffness = 300f))
        }
    }

    Column(modifier = modifier.fillMaxWidth()) {
        if (title != null) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = title,
                    color = Color.Black.copy(alpha = 0.6f),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = geistFontFamily,
                )
                // Shows the committed value passed in by the caller, not the live ruler position.
                Text(
                    text = label(value),
                    color = indicatorColor,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = geistFontFamily,
                )
            }
            Spacer(modifier = Modifier.height(12.dp))
        }

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .pointerInput(min, max, step) {
                    // One integer unit spans 16dp. The Canvas uses the same spacing, so finger
                    // motion and drawn ticks stay aligned.
                    val unitPx = 16.dp.toPx()
                    detectHorizontalDragGestures(
                        onDragStart = {
                            flingJob?.cancel()
                            settling = false
                            dragging = true
                            latestOnActiveChange(true)
                            tracker.resetTracking()
                        },
                        onDragEnd = {
                            dragging = false
                            latestOnActiveChange(false)
                            // Fling velocity in ruler units per second.
                            val vx = -tracker.calculateVelocity().x / unitPx
                            settling = true
                            flingJob = scope.launch {
                                // The tracker's velocity is negated because dragging left moves to
                                // higher values, then divided by unitPx to get units per second.
                                // For example, -800 px/s at 48 px per unit gives about 16.7
                                // units/s. Below 1 unit/s the decay is skipped and the ruler
                                // settles directly.
                                if (abs(vx) > 1f) {
                                    animatable.animateDecay(
                                        initialVelocity = vx,
                                        animationSpec = exponentialDecay(frictionMultiplier = 1.1f),
                                    ) { onStepCross(this.value) }
                                }
                                // For example, a resting position of 17.6 with step 5 gives 3.52,
                                // which rounds to 4, so the target is 20.
                                val target = (
                                    (animatable.value / step).roundToInt()
                                        * step
                                    ).coerceIn(min, max)
                                // The value is reported before the spring runs. Because settling
                                // is still true, the value effect does not start a competing
                                // animation.
                                if (target != latestValue) latestOnValueChange(target)
                                animatable.animateTo(
                                    target.toFloat(),
                                    spring(dampingRatio = 0.72f, stiffness = 320f),
                                )
                                // This is cleared only after the spring completes. If a new drag
                                // cancels the job first, onDragStart resets the flag instead.
                                settling = false
                            }
                        },
                        onDragCancel = {
                            dragging = false
                            latestOnActiveChange(false)
                        },
                        onHorizontalDrag = { change, delta ->
                            tracker.addPosition(change.uptimeMillis, change.position)
                            val newValue =
                                (animatable.value - delta / unitPx)
                                    .coerceIn(min.toFloat(), max.toFloat())
                            scope.launch { animatable.snapTo(newValue) }
                            onStepCross(newValue)
                        },
                    )
                },
        ) {
            // This must match the gesture's per-unit spacing.
            val unitPx = 16.dp.toPx()
            val cx = size.width / 2f
            // Reading the Animatable inside the draw scope redraws the Canvas on every animation
            // frame.
            val v = animatable.value

            val baseY = 6.dp.toPx()
            val smallH = 8.dp.toPx()
            val largeH = 16.dp.toPx()
            val labelY = 30.dp.toPx()

            // A tick is drawn for every integer between min and max, independent of step.
            val totalTicks = max - min
            for (i in 0..totalTicks) {
                val tickValue = min + i
                // For example, with cx 500, position 12.5 and 48 px per unit, tick 10 lands at 500
                // + (-2.5 × 48) = 380.
                val x = cx + (tickValue - v) * unitPx
                // Ticks more than one unit outside the canvas are skipped. Ticks just off the edge
                // are still drawn, so their labels can slide in partially.
                if (x < -unitPx || x > size.width + unitPx) continue
                // A tick counts as major when its distance from labelFrom is an exact multiple of
                // labelEvery. With the defaults (min 5, labelEvery 5), majors fall on 5, 10, 15
                // and so on.
                val isMajor = (tickValue - labelFrom) % labelEvery == 0
                val h = if (isMajor) largeH else smallH
                // Ticks fade towards the edges.
                val alpha = (1f - abs(x - cx) / cx).coerceIn(0.25f, 1f)

                drawLine(
                    color = tickColor.copy(alpha = alpha),
                    start = Offset(x, baseY),
                    end = Offset(x, baseY + h),
                    strokeWidth = 2.dp.toPx(),
                    cap = StrokeCap.Round,
                )

                if (isMajor) {
                    val text = label(tickValue)
                    // Each visible major label is measured again on every frame.
                    val textLayout = measurer.measure(
                        text = text,
                        style = TextStyle(
                            color = DefaultLabelColor.copy(alpha = alpha),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = geistFontFamily,
                        ),
                    )
                    // The label is centred horizontally under its tick.
                    drawText(textLayout, topLeft = Offset(x - textLayout.size.width / 2f, labelY))
                }
            }

            // The indicator is drawn last so it sits above the ticks. It stays at the centre and
            // reaches 4dp past the bottom of a major tick.
            drawLine(
                color = indicatorColor,
                start = Offset(cx, 0f),
                end = Offset(cx, baseY + largeH + 4.dp.toPx()),
                strokeWidth = 3.dp.toPx(),
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * This is the tick colour used when the caller passes none.
 */
private val DefaultTickColor = BivrPalette.darkElevated

/**
 * Major labels always use this grey, with each tick's edge fade applied as alpha.
 */
private val DefaultLabelColor = Color(0xFF8A8A8A)
