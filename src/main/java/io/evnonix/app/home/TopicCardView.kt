/*
 * Renders a topic card whose tap toggles the topic's added state and, if the topic was not yet
 * added, reports the card's last known position through onAdd. TopicCardView derives display
 * values from the TopicCard and passes them, with its callbacks, to TopicCardFrame. The frame
 * writes positions into cardCenter through onPositioned, and onTap reads that state later.
 * AddToggleButton draws the action icon: a check mark on an animated green fill when added, and a
 * plus sign in the accent colour otherwise.
 */
package io.evnonix.app.home

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.unit.dp

import io.evnonix.app.R
import io.evnonix.core.ui.tokens.BivrPalette

@Composable
fun TopicCardView(
    topic: TopicCard,
    modifier: Modifier = Modifier,
    onToggle: () -> Unit = {},
    onAdd: (Offset) -> Unit = {},
) {
    val scheme = topic.scheme
    val wordCountLabel = pluralStringResource(R.plurals.topic_words, topic.wordCount, topic.wordCount)
    val chipTextColor = Color(scheme.chipText)
    val isBase = topic.isBase
    // Base and locked topics both turn the card off, and the frame receives this as enabled =
    // false.
    val enabled = !isBase && !topic.locked
    val isAdded = topic.added
    // Added cards get a 0.45 fade overlay, and other cards get none.
    val fadeOpacity = if (isAdded) 0.45f else 0f
    // Last position reported by the frame; handed to onAdd when the topic gets added.
    val cardCenter = remember { mutableStateOf(Offset.Zero) }
    // Remembered without keys, so the frame keeps one callback across recompositions. The callback
    // only writes into the remembered cardCenter state.
    val onPositioned: (Offset) -> Unit = remember {
        { pos -> cardCenter.value = pos }
    }
    // Keyed on topic and both callbacks, so a new topic or new handlers rebuild the lambda instead
    // of keeping old captured values.
    val onTap: () -> Unit = remember(topic, onToggle, onAdd) {
        {
            // added is read before onToggle, so the check uses the state at tap time. onAdd fires
            // only on the change from not added to added. It gets Offset.Zero if no position has
            // been reported yet.
            val wasAdded = topic.added
            onToggle()
            if (!wasAdded) onAdd(cardCenter.value)
        }
    }
    TopicCardFrame(
        title = topic.title,
        chipText = wordCountLabel,
        chipTextColor = chipTextColor,
        gradient = scheme.gradient,
        imageUrl = topic.exampleImageUrl,
        trailing = {
            AddToggleButton(
                isAdded = isAdded,
                accentColor = Color(scheme.chipText),
            )
        },
        modifier = modifier,
        tappable = enabled,
        dimmed = isBase,
        lighten = fadeOpacity,
        onStickerCenter = onPositioned,
        onTap = onTap,
    )
}

@Composable
private fun AddToggleButton(
    isAdded: Boolean,
    accentColor: Color,
    modifier: Modifier = Modifier,
) {
    // The fill fades between green and white over 200 ms whenever isAdded flips.
    val fillColor by animateColorAsState(
        targetValue = if (isAdded) BivrPalette.celebrationGreen else Color.White,
        animationSpec = tween(200),
        label = "add-btn-bg",
    )
    // The icon is black on the green fill and uses the accent colour on the white fill.
    val iconTint = if (isAdded) Color.Black else accentColor
    Box(
        modifier = modifier
            .size(40.dp)
            .clip(CircleShape)
            .background(fillColor)
            .border(1.dp, Color.Black.copy(alpha = 0.08f), CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.size(18.dp)) {
            // The stroke width is fixed in dp and does not scale with the canvas.
            val sw = 1.5.dp.toPx()
            val w = size.width
            val h = size.height
            if (isAdded) {
                // The check is two strokes meeting at (0.42w, 0.74h). On the 18 dp canvas that
                // joint lands near (7.6 dp, 13.3 dp).
                drawLine(
                    color = iconTint,
                    start = Offset(w * 0.18f, h * 0.54f),
                    end = Offset(w * 0.42f, h * 0.74f),
                    strokeWidth = sw,
                    cap = StrokeCap.Round,
                )
                drawLine(
                    color = iconTint,
                    start = Offset(w * 0.42f, h * 0.74f),
                    end = Offset(w * 0.82f, h * 0.28f),
                    strokeWidth = sw,
                    cap = StrokeCap.Round,
                )
            } else {
                // The plus is two strokes through the centre, each spanning 16% to 84% of a side.
                // That gives strokes 12.24 dp long on the 18 dp canvas.
                drawLine(
                    color = iconTint,
                    start = Offset(w / 2f, h * 0.16f),
                    end = Offset(w / 2f, h * 0.84f),
                    strokeWidth = sw,
                    cap = StrokeCap.Round,
                )
                drawLine(
                    color = iconTint,
                    start = Offset(w * 0.16f, h / 2f),
                    end = Offset(w * 0.84f, h / 2f),
                    strokeWidth = sw,
                    cap = StrokeCap.Round,
                )
            }
        }
    }
}
