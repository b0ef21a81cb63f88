package io.evnonix.app

import android.content.Context

import androidx.compose.ui.geometry.Offset

import io.evnonix.core.ui.tokens.feedback.BivrHaptics

/** Haptic tick when a horizontal drag begins. */
private fun onSwipeStart(context: Context, @Suppress("UNUSED_PARAMETER") offset: Offset) =
    BivrHaptics.swipeStart(context)
