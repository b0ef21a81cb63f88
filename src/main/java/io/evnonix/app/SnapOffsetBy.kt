package io.evnonix.app

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Move the page by [delta] px (clamped to one page width either way). */
private suspend fun snapOffsetBy(offset: Animatable<Float, AnimationVector1D>, delta: Float, widthPx: Float) =
    offset.snapTo((offset.value + delta).coerceIn(-widthPx, widthPx))
