/*
 * Shows a word's translation, and its transcription when one is given, in a popup bubble placed by
 * TooltipPositionProvider with a fixed gap. WordTooltipPopup owns the show/hide state and the
 * scale and alpha animations, and WordTooltipContent lays out the text. On entry the first effect
 * sets shown and plays the reveal haptic. A dismiss request only clears shown, and onDismiss runs
 * after the scale collapse finishes, so the caller should remove the popup only from that
 * callback.
 */
package io.evnonix.core.ui.molecules

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.BivrTypography
import io.evnonix.core.ui.tokens.SmoothCornerShape
import io.evnonix.core.ui.tokens.feedback.playRevealHaptic

// Bubble anchored to a tapped word: the word translation and its transcription,
// revealed with a spring from a collapsed scale (0.7) together with a reveal haptic.
private const val CollapsedScale = 0.7f

@Composable
fun WordTooltipPopup(
    sentenceTranslation: String,
    wordTranslation: String,
    transcription: String?,
    onDismiss: () -> Unit,
) {
    val density = LocalDensity.current
    val context = LocalContext.current
    // The provider is rebuilt only when density changes. At density 2.625 the 16dp gap becomes
    // 42px, and toInt truncates any fraction.
    val positionProvider = remember(density) {
        TooltipPositionProvider(with(density) { GapDp.toPx() }.toInt())
    }
    // Starts false and flips to true on the first composition: scale/alpha only
    // animate on a change, so the reveal spring runs instead of the popup
    // snapping in at full size. On dismiss it flips back to false and the
    // tooltip springs down to the collapsed scale while fading out.
    var shown by remember { mutableStateOf(false) }
    // The Unit key makes this run once per entry into composition, so the haptic fires once per
    // tooltip shown.
    LaunchedEffect(Unit) {
        shown = true
        playRevealHaptic(context)
    }
    val scale by animateFloatAsState(
        targetValue = if (shown) 1f else CollapsedScale,
        animationSpec = if (shown) {
            spring(dampingRatio = 0.55f, stiffness = 380f)
        } else {
            spring(dampingRatio = 0.7f, stiffness = 520f)
        },
        finishedListener = { value ->
            // Only report the dismissal once the collapse has actually finished.
            if (!shown && value < 0.72f) onDismiss()
        },
        label = "tooltip-scale",
    )
    // Alpha runs on its own short tween and does not follow the spring, so the bubble can be fully
    // transparent before the collapse spring settles.
    val alpha by animateFloatAsState(
        targetValue = if (shown) 1f else 0f,
        animationSpec = tween(if (shown) 120 else 140),
        label = "tooltip-alpha",
    )

    // An outside tap or back press only flips shown. The caller's onDismiss is reached through the
    // scale listener above.
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = { shown = false },
        properties = PopupProperties(focusable = true),
    ) {
        Box(
            modifier = Modifier.graphicsLayer {
                // The animated values are read inside the graphicsLayer block, so each frame only
                // updates the layer and does not recompose the content.
                val s = scale
                scaleX = s
                scaleY = s
                this.alpha = alpha
                // Scale from the bottom center of the bubble.
                transformOrigin = TransformOrigin(pivotFractionX = 0.5f, pivotFractionY = 1f)
            },
        ) {
            WordTooltipContent(
                sentenceTranslation = sentenceTranslation,
                wordTranslation = wordTranslation,
                transcription = transcription,
            )
        }
    }
}

// Accent pill with the capitalized word translation and, if present, the
// transcription in square brackets.
@Composable
private fun WordTooltipContent(
    sentenceTranslation: String,
    wordTranslation: String,
    transcription: String?,
    modifier: Modifier = Modifier,
) {
    // Width is the screen width minus SideMargin on both sides, capped at MaxWidth. A 360dp screen
    // gives 328dp, and an 800dp screen gives 768dp, which is capped to 520dp.
    val maxWidth = (LocalConfiguration.current.screenWidthDp.dp - SideMargin.dp * 2).coerceAtMost(MaxWidth.dp)
    // SpaceBetween puts the word at the left and the transcription at the right. If both do not
    // fit on one line, the transcription wraps below with a 4dp gap.
    FlowRow(
        modifier = modifier
            .width(maxWidth)
            .background(BivrPalette.accent, TooltipShape)
            .padding(horizontal = 24.dp, vertical = 24.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the first character is title-cased and the rest is left unchanged. An empty
        // translation stays empty.
        val displayWord = wordTranslation.replaceFirstChar { it.titlecase() }
        Text(
            text = displayWord,
            style = BivrTypography.h1,
            color = BivrPalette.ink,
        )
        if (!transcription.isNullOrBlank()) {
            // Whitespace is trimmed first, then brackets at either end, so "[abc]" and " abc "
            // both display as "[abc]" with no doubled brackets.
            val bareTranscription = transcription.trim().trim('[', ']')
            Text(
                text = "[$bareTranscription]",
                style = BivrTypography.subtitle,
                color = BivrPalette.ink.copy(alpha = 0.45f),
            )
        }
    }
}

/**
 * SideMargin and MaxWidth are plain Ints that are converted with .dp where they are used. GapDp is
 * already a Dp.
 */
private const val SideMargin = 16
private val GapDp = 16.dp
private val TooltipShape = SmoothCornerShape(12.dp)
private const val MaxWidth = 520
