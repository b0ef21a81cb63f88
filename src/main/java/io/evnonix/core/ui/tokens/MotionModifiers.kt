/*
 * Each modifier waits inside a LaunchedEffect keyed on Unit, so recomposition does not restart it.
 * It then springs a value that is read only inside graphicsLayer, so the motion changes drawing
 * and never layout.
 */
package io.evnonix.core.ui.tokens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

/**
 * One-shot motion modifiers that animate their host through a graphics layer when it enters
 * composition.
 */

/** Staggered rise and fade-in, starting after [order] × [RiseStaggerMs] milliseconds. */
fun Modifier.riseIn(order: Int): Modifier = composed {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(Unit) {
        // Order 3 waits 3 × 70 = 210 ms, and a negative order makes delay return at once.
        delay(order * RiseStaggerMs)
        progress.animateTo(1f, spring(dampingRatio = Spring.DampingRatioLowBouncy, stiffness = Spring.StiffnessMediumLow))
    }
    graphicsLayer {
        // The low-bouncy spring overshoots past 1, so alpha is clamped, while translation briefly
        // goes slightly above its rest position.
        alpha = progress.value.coerceIn(0f, 1f)
        translationY = (1f - progress.value) * 24.dp.toPx()
    }
}

/** Spring scale-in from zero, starting after [delayMs] milliseconds. */
fun Modifier.popIn(delayMs: Long = 0): Modifier = composed {
    // Setting this flag after the delay changes the target, and animateFloatAsState then springs
    // the scale up from 0.
    var shown by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        delay(delayMs)
        shown = true
    }
    val scale by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow),
        label = "pop",
    )
    graphicsLayer {
        scaleX = scale
        scaleY = scale
    }
}

private const val RiseStaggerMs = 70L
