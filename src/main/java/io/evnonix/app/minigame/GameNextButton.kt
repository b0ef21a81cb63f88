/*
 * Draws a round forward button whose colour, clickability and countdown ring follow a
 * NextButtonState. A LaunchedEffect keyed on the state runs one Animatable from 1 down to 0 over
 * countdownMillis during Countdown, then calls onAutoAdvance. The Canvas reads that value while
 * drawing, so the ring shrinks frame by frame. Taps call onClick separately.
 */
package io.evnonix.app.minigame

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import io.evnonix.core.ui.tokens.BivrPalette

// Circular next button with a linear countdown arc in celebration green.
// `Disabled` = muted and not clickable.

private const val CountdownMillis = 6500

private val ButtonSize = 56.dp
private val IconSize = 20.dp
private val RingStroke = 3.dp

@Composable
fun GameNextButton(
    state: NextButtonState,
    onClick: () -> Unit,
    onAutoAdvance: () -> Unit,
    modifier: Modifier = Modifier,
    countdownMillis: Int = CountdownMillis,
) {
    // 1 = full ring, 0 = elapsed. Re-keying on the state restarts it from full.
    val progress = remember { Animatable(1f) }
    // A new state cancels the running coroutine before relaunching, so an unfinished countdown
    // never reaches onAutoAdvance.
    LaunchedEffect(state) {
        // This resets the ring for every state, so a later Countdown always starts from a full
        // ring rather than a partial one.
        progress.snapTo(1f)
        if (state != NextButtonState.Countdown) return@LaunchedEffect
        progress.animateTo(0f, tween(durationMillis = countdownMillis, easing = LinearEasing))
        // This is reached only when animateTo completes. A state change or leaving composition
        // cancels it first.
        onAutoAdvance()
    }

    // Countdown also counts as enabled, so the button can be tapped while the ring runs.
    val enabled = state != NextButtonState.Disabled
    // Filled circle: ink when enabled, muted when disabled; clickable only when enabled.
    val base = modifier
        .size(ButtonSize)
        .clip(CircleShape)
        .background(if (enabled) BivrPalette.ink else BivrPalette.muted)
    val enabledMod = base.then(if (enabled) Modifier.clickable(onClick = { onClick() }) else Modifier)
    Box(
        modifier = enabledMod,
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowForward,
            contentDescription = null,
            modifier = Modifier.size(IconSize),
            tint = if (enabled) Color.White else BivrPalette.ink.copy(alpha = 0.3f),
        )
        // Green countdown arc on the `RingStroke` outline, drawn only during the countdown.
        if (state == NextButtonState.Countdown) {
            // matchParentSize sizes the Canvas to the Box without changing the Box's own measured
            // size.
            Canvas(modifier = Modifier.matchParentSize()) {
                val w = RingStroke.toPx()
                // The arc starts at 12 o'clock, and a negative sweep runs it counterclockwise. At
                // progress 0.5 the sweep is -180, so the arc covers the left half. The stroke is
                // centred on an oval inset by w. With 56dp and 3dp, the oval is 50dp wide and the
                // stroke sits 1.5 to 4.5dp inside the edge.
                drawArc(
                    color = BivrPalette.celebrationGreen,
                    startAngle = -90f,
                    sweepAngle = -360f * progress.value,
                    useCenter = false,
                    topLeft = Offset(w, w),
                    size = Size(size.width - 2 * w, size.height - 2 * w),
                    style = Stroke(width = w, cap = StrokeCap.Round),
                )
            }
        }
    }
}
