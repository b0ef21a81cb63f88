/*
 * Chooses where a released horizontal drag should rest, then passes that target, with the shared
 * settled-offset and panel state, to homePagerSettleTo.
 */
package io.evnonix.app

import android.content.Context

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/** Decide which view to settle to on release, by drag distance or fling velocity. */
private fun settleAfterDrag(
    offset: Animatable<Float, AnimationVector1D>,
    widthPx: Float,
    context: Context,
    scope: CoroutineScope,
    settledAt: MutableState<Float>,
    panelOpen: MutableState<Boolean>,
    snapSpring: SpringSpec<Float>,
    velocity: Float,
) {
    val value = offset.value
    val target = when {
        // Flings of magnitude 400 or more override distance, and a fling against the current side
        // stops at 0 rather than crossing it.
        velocity <= -400f -> if (value > 0f) 0f else -widthPx
        velocity >= 400f -> if (value < 0f) 0f else widthPx
        // Otherwise half the width decides: with widthPx 1000, offset 600 settles at 1000 and
        // offset 300 at 0.
        value > widthPx / 2f -> widthPx
        value < -widthPx / 2f -> -widthPx
        else -> 0f
    }
    homePagerSettleTo(context, scope, settledAt, panelOpen, offset, snapSpring, target)
}
