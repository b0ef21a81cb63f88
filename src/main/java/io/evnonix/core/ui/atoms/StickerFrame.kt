/*
 * Wraps caller content in a Box whose single graphics layer combines four separately driven
 * values: a press-driven hover amount, an appearance scale and twist replayed when appearanceKey
 * changes, smoothed device tilt, and a per-frame shimmer strength. Coroutines and the tap handler
 * write the Animatables and strength state. The graphicsLayer block reads them, so changes redraw
 * the layer without recomposing the content. The shader is created once and is applied only when
 * shimmer is on, the API level allows it, and strength is above a small cutoff.
 */
package io.evnonix.core.ui.atoms

import android.os.Build
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import io.evnonix.core.ui.tokens.shaders.buildHolographicRenderEffect
import io.evnonix.core.ui.tokens.shaders.createHolographicShader
import io.evnonix.core.ui.tokens.shaders.rememberTiltState
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import androidx.compose.runtime.withFrameMillis

/**
 * Sticker-like container. Callers supply content; it is wrapped in a frame that:
 *  - follows device tilt via parallax rotation (rotationX/Y)
 *  - overlays a holographic shine via an AGSL shader while the device is moving
 *  - scales + lifts on press (sticker pull-up), unless interactive is false
 *  - twists + drops in whenever appearanceKey changes after the first composition
 *
 * The holographic shader needs API 33+; below that only the parallax rotation runs.
 */
@Composable
fun StickerFrame(
    modifier: Modifier = Modifier,
    appearanceKey: Any? = Unit,
    onTap: (() -> Unit)? = null,
    shimmer: Boolean = true,
    interactive: Boolean = true,
    content: @Composable BoxScope.() -> Unit,
) {
    val density = LocalDensity.current
    val haptic = LocalHapticFeedback.current
    // Converted from dp once so the layer can scale it by hover; at density 2 a full press lifts
    // the frame 20 px.
    val liftPx = with(density) { HoverLift.toPx() }
    val scope = rememberCoroutineScope()

    // Keyed on nothing, so at most one shader exists for the composable's lifetime; below API 33
    // it stays null and the layer never uses it.
    val shader = remember {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) createHolographicShader() else null
    }

    // hover runs from 0 at rest to 1 when fully pressed; appearance starts at 1 so the first frame
    // already shows full size.
    val hover = remember { Animatable(0f) }
    val appearance = remember { Animatable(1f) }
    val twist = remember { Animatable(0f) }
    // Skip the on-mount appearance animation — only re-trigger when appearanceKey
    // genuinely changes after first composition.
    val isFirstRender = remember { mutableStateOf(true) }

    // On the first run snap to rest; on later appearanceKey changes drop the
    // sticker in with a twist and a haptic.
    LaunchedEffect(appearanceKey) {
        if (isFirstRender.value) {
            isFirstRender.value = false
            appearance.snapTo(1f)
            twist.snapTo(0f)
        } else {
            // If appearanceKey changes again mid-animation, the effect restarts and snaps back to
            // these start values.
            appearance.snapTo(AppearanceStartScale)
            twist.snapTo(AppearanceTwistDeg)
            // Launched as a child so the twist spring runs alongside the appearance spring;
            // because animateTo suspends, the haptic below fires only after the scale settles.
            launch { twist.animateTo(0f, spring(dampingRatio = 0.5f, stiffness = 200f)) }
            appearance.animateTo(1f, spring(dampingRatio = 0.55f, stiffness = 280f))
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        }
    }

    // Device tilt
    val tilt by rememberTiltState()

    // Smooth tilt for the shader and the parallax rotation.
    val tiltX by animateFloatAsState(
        targetValue = tilt.x,
        animationSpec = tween(durationMillis = 320, easing = FastOutSlowInEasing),
        label = "shimmer-x",
    )
    val tiltY by animateFloatAsState(
        targetValue = tilt.y,
        animationSpec = tween(durationMillis = 320, easing = FastOutSlowInEasing),
        label = "shimmer-y",
    )

    // Shimmer strength follows recent tilt movement and decays by
    // MotionDecayPerFrame each frame once the device stops moving.
    val strength = remember { mutableFloatStateOf(0f) }
    // Keyed on Unit so sensor updates don't restart the effect; the previous
    // tilt is tracked inside the loop.
    LaunchedEffect(Unit) {
        // Reading tilt through its delegate on every pass picks up new sensor values without
        // restarting this effect.
        var previousTilt = tilt
        var target = 0f
        var current = 0f
        while (isActive) {
            // Suspends until the next frame, so each pass covers one frame's change in tilt.
            withFrameMillis {}
            val currentTilt = tilt
            val dx = currentTilt.x - previousTilt.x
            val dy = currentTilt.y - previousTilt.y
            val mag = kotlin.math.hypot(dx.toDouble(), dy.toDouble()).toFloat()
            // Maps frame-to-frame movement into 0..1: a magnitude of 0.0265 gives (0.0265 - 0.004)
            // / 0.045 = 0.5, anything under the dead zone gives 0, and 0.049 or more gives 1.
            val motion = ((mag - MotionDeadZone) / MotionRange).coerceIn(0f, 1f)
            // Use the max as target — bursts decay naturally rather than zeroing.
            target = maxOf(motion, target * MotionDecayPerFrame)
            // Eases current 18% of the way toward target each frame, so a jump from 0 to 1 reads
            // 0.18 and then 0.3276.
            current += (target - current) * MotionSmoothing
            strength.floatValue = current
            previousTilt = currentTilt
        }
    }

    Box(
        modifier = modifier
            .graphicsLayer {
                // Press boost multiplies the appearance scale: at rest after appearing this is 1,
                // fully pressed 1.05, and at the start of a drop-in 0.15.
                val s = appearance.value * (1f + hover.value * HoverScaleBoost)
                scaleX = s
                scaleY = s
                rotationZ = twist.value
                // Negative because positive translationY moves the layer down.
                translationY = -hover.value * liftPx
                rotationY = tiltX * MaxParallaxTiltDeg
                rotationX = -tiltY * MaxParallaxTiltDeg
                // cameraDistance is in pixels, so it is scaled by the layer's density; a larger
                // distance flattens the perspective of the parallax rotation.
                cameraDistance = this.density * ParallaxCameraDistance

                // Below 0.01 the effect is dropped and compositing returns to Auto, so no
                // offscreen buffer is kept while the shine would be invisible.
                if (shimmer && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && shader != null && strength.floatValue > 0.01f) {
                    renderEffect = buildHolographicRenderEffect(
                        shader,
                        tiltX = tiltX,
                        tiltY = tiltY,
                        width = size.width,
                        height = size.height,
                        strength = strength.floatValue * ShimmerIntensity,
                    )
                    compositingStrategy = CompositingStrategy.Offscreen
                } else {
                    renderEffect = null
                    compositingStrategy = CompositingStrategy.Auto
                }
            }
            .pointerInput(interactive) {
                // A non-interactive frame takes no presses: no lift, no haptic, no onTap.
                if (!interactive) return@pointerInput
                // Each press starts the hover rise in its own job and cancels it on release or
                // cancellation, so it does not fight the spring back to 0; onTap runs only when
                // tryAwaitRelease reports a real release, and holds of 400 ms or more add a
                // long-press haptic.
                detectTapGestures(
                    onPress = {
                        val pressStart = System.currentTimeMillis()
                        haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                        val holdJob = scope.launch {
                            hover.animateTo(
                                1f,
                                animationSpec = tween(durationMillis = 120, easing = FastOutSlowInEasing),
                            )
                        }
                        val released = tryAwaitRelease()
                        holdJob.cancel()
                        val duration = System.currentTimeMillis() - pressStart
                        if (released && duration >= HoldThresholdMs) {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                        scope.launch {
                            // Damping under 1 lets hover overshoot below 0 briefly, so the sticker
                            // dips and bounces back.
                            hover.animateTo(0f, spring(dampingRatio = 0.45f, stiffness = 320f))
                        }
                        if (released) onTap?.invoke()
                    },
                )
            },
    ) {
        Box(modifier = Modifier.fillMaxSize()) { content() }
    }
}

private val HoverLift = 10.dp
/**
 * Compared against wall-clock milliseconds measured from the press start.
 */
private const val HoldThresholdMs = 400L
private const val HoverScaleBoost = 0.05f
private const val AppearanceStartScale = 0.15f
private const val AppearanceTwistDeg = -14f
private const val MaxParallaxTiltDeg = 6f
private const val ShimmerIntensity = 0.7f
private const val ParallaxCameraDistance = 14f  // dp, multiplied by density
private const val MotionDeadZone = 0.004f
private const val MotionRange = 0.045f
/**
 * Target halves in about 8 frames once motion stops, since 0.92^8 is about 0.513.
 */
private const val MotionDecayPerFrame = 0.92f
private const val MotionSmoothing = 0.18f
