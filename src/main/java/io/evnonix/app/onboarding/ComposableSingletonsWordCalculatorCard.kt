/*
 * Draws one value of an animated counter: it takes the current count string and shows it as
 * centred, full-width, semi-bold black text.
 */
package io.evnonix.app.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import io.evnonix.core.ui.tokens.geistFontFamily

/**
 * The String argument comes from AnimatedContent, which may compose this for both the old and the
 * new value during a transition. fillMaxWidth with centred text keeps both values lined up.
 */
internal val animatedCountText: @Composable() (AnimatedContentScope.(String) -> Unit) =
    { animatedCount: String ->
        Text(
            text = animatedCount,
            modifier = Modifier.fillMaxWidth(),
            color = Color.Black,
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = geistFontFamily,
            textAlign = TextAlign.Center
        )
    }
