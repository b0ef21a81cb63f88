/*
 * Wraps composable content in a box whose graphics layer applies a tilt-driven medal shader as a
 * render effect on Android 13 and later. Tilt readings feed two springs that move the glint, while
 * a per-frame coroutine turns the speed of tilt change into a glint strength that the layer reads.
 * Without the shader, the layer clears its effect and composites normally.
 */
package io.evnonix.core.ui.atoms

import android.os.Build
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import io.evnonix.core.ui.tokens.shaders.buildMedalRenderEffect
import io.evnonix.core.ui.tokens.shaders.createMedalShader
import io.evnonix.core.ui.tokens.shaders.rememberTiltState
import kotlinx.coroutines.isActive

private const val DefaultRestingGlint = 0.35f

@Composable
fun BadgeFrame(
    modifier: Modifier = Modifier,
    restingGlint: Float = DefaultRestingGlint,
    content: @Composable BoxScope.() -> Unit
) {
    // The shader is created once and stays null below API 33, which the layer checks before using
    // it.
    val shader = remember {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) createMedalShader() else null
    }
    val tilt by rememberTiltState()

    // No-bounce damping keeps the glint position from overshooting the tilt.
    val spring = spring<Float>(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = 300f)
    val tiltX by animateFloatAsState(targetValue = tilt.x, animationSpec = spring, label = "glint-x")
    val tiltY by animateFloatAsState(targetValue = tilt.y, animationSpec = spring, label = "glint-y")

    // Motion-adaptive glint: extra brightness proportional to how fast the tilt
    // just changed. The per-frame delta is held as a decaying pulse and smoothed,
    // brightening the sweep while moving and then letting it settle back to the
    // resting level.
    val glintStrength = remember { mutableFloatStateOf(restingGlint) }
    LaunchedEffect(Unit) {
        var prev = tilt
        var pulse = 0f
        var smoothed = 0f
        while (isActive) {
            // This suspends until the next frame, so the loop runs one step per frame.
            withFrameMillis { }
            val cur = tilt
            val delta = kotlin.math.hypot(cur.x - prev.x, cur.y - prev.y)
            prev = cur
            // A delta of 0.0265 gives (0.0265 - 0.004) / 0.045 = 0.5, and deltas under 0.004 add
            // nothing. With no further motion, the pulse shrinks by 7% a frame, from 0.5 to 0.465.
            pulse = maxOf(((delta - MotionDeadZone) / MotionRange).coerceIn(0f, 1f), pulse * MotionDecayPerFrame)
            // Each frame moves smoothed 18% of the way toward the pulse, so it goes from 0 to 0.09
            // when the pulse is 0.5.
            smoothed += (pulse - smoothed) * MotionSmoothing
            // Resting brightness + motion pulse, capped at 1.
            glintStrength.floatValue = (restingGlint + smoothed).coerceAtMost(1f)
        }
    }

    Box(
        modifier = modifier.graphicsLayer {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && shader != null) {
                // The layer block reads glintStrength, so each change redraws the layer without
                // recomposing.
                renderEffect = buildMedalRenderEffect(shader, tiltX, tiltY, size.width, size.height, glintStrength.floatValue)
                compositingStrategy = CompositingStrategy.Offscreen
            } else {
                renderEffect = null
                compositingStrategy = CompositingStrategy.Auto
            }
        }
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            content()
        }
    }
}

/**
 * Any delta at or above MotionDeadZone + MotionRange sets the pulse to 1.
 */
private const val MotionDeadZone = 0.004f
private const val MotionRange = 0.045f
private const val MotionDecayPerFrame = 0.93f
private const val MotionSmoothing = 0.18f
