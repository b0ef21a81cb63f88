/*
 * Shows one in-app notification as a card that springs down from above the status bar and springs
 * back up once the notification is cleared. NotificationOverlay copies the incoming notification
 * into local state, so the card stays drawn while it animates away. A second effect drives one
 * vertical offset, and the spring animations and the upward drag gesture both write to it. Both a
 * drag past the threshold and the close button report the notification id through onDismiss. The
 * card only leaves when the notification parameter becomes null. NotificationCloseButton draws a
 * ring that empties over the notification's durationMs.
 */
package io.evnonix.core.ui.organisms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.SmoothCornerShape
import io.evnonix.core.ui.tokens.feedback.BivrHaptics
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

@Composable
fun NotificationOverlay(
    notification: AppNotification?,
    isDarkScreen: Boolean,
    onDismiss: (String) -> Unit
) {
    var activeNotif by remember { mutableStateOf<AppNotification?>(null) }
    var isVisible by remember { mutableStateOf(false) }
    val context = LocalContext.current

    // If a new notification replaces another, isVisible is already true, so the offset effect does
    // not rerun and the card swaps content in place after a haptic.
    LaunchedEffect(notification) {
        if (notification != null) {
            BivrHaptics.notification(context)
            activeNotif = notification
            isVisible = true
        } else {
            isVisible = false
        }
    }

    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    // Starts 1000 px above its resting place, so the first appearance slides in; the same value is
    // the exit target.
    val animatedOffsetY = remember { Animatable(-1000f) }

    LaunchedEffect(isVisible) {
        // A damping ratio of 0.82 lets the entry overshoot slightly, while the exit's ratio of 1
        // settles without a bounce.
        val enterSpring = spring<Float>(dampingRatio = 0.82f, stiffness = 1500f)
        val exitSpring = spring<Float>(dampingRatio = 1f, stiffness = 1500f)
        if (isVisible) {
            animatedOffsetY.animateTo(0f, enterSpring)
        } else {
            animatedOffsetY.animateTo(-1000f, exitSpring)
            // Reached only if the exit animation completes. If a notification arrives mid-exit,
            // the effect restarts and cancels animateTo, so the content is kept.
            activeNotif = null
        }
    }

    // While nothing is held, the overlay composes nothing past this point.
    val currentNotif = activeNotif ?: return
    val bgColor = if (isDarkScreen) Color.White else BivrPalette.darkSurface
    val contentColor = if (isDarkScreen) Color.Black else Color.White

    // Progress Ring Colors
    val ringColor = if (isDarkScreen) Color.Black else Color.White
    val ringTrackColor = if (isDarkScreen) Color.Black.copy(alpha = 0.1f) else Color.White.copy(alpha = 0.1f)

    val scope = rememberCoroutineScope()

    // The offset comes before the paddings, so the whole card, including its status-bar gap, moves
    // with the animation and the drag.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .offset { IntOffset(0, animatedOffsetY.value.roundToInt()) }
            .padding(horizontal = 16.dp)
            .padding(top = statusBarTop + 8.dp)
            .pointerInput(currentNotif.id) {
                // The card can only be dragged upwards; released above -100 px it is dismissed
                detectVerticalDragGestures(
                    onDragEnd = {
                        if (animatedOffsetY.value < -100f) {
                            // Dismissal does not animate here: the card stays where it was
                            // released until the notification becomes null, and then the exit
                            // spring carries it up. For example, a 150 px upward drag ends at
                            // -150, which is below -100, so the card is dismissed; a 60 px drag
                            // springs back.
                            onDismiss(currentNotif.id)
                        } else {
                            val enterSpring = spring<Float>(dampingRatio = 0.82f, stiffness = 1500f)
                            scope.launch {
                                animatedOffsetY.animateTo(0f, enterSpring)
                            }
                        }
                    },
                    onVerticalDrag = { _, dragAmount ->
                        val newOffset = (animatedOffsetY.value + dragAmount).coerceAtMost(0f)
                        scope.launch {
                            // snapTo cancels any running animation on the Animatable, so grabbing
                            // the card mid-entry takes over at once.
                            animatedOffsetY.snapTo(newOffset)
                        }
                    }
                )
            }
            .clip(SmoothCornerShape(32.dp))
            .background(bgColor)
            .padding(24.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // With no iconRes, both the icon and its spacer are skipped, so the text starts at the
            // card's left padding.
            currentNotif.iconRes?.let { resId ->
                Image(
                    painter = painterResource(id = resId),
                    contentDescription = null,
                    modifier = Modifier.size(48.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.width(16.dp))
            }
            // The weight gives the text all leftover width, which keeps the close button at the
            // right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = currentNotif.title,
                    color = contentColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = currentNotif.message,
                    color = contentColor.copy(alpha = 0.7f),
                    fontSize = 14.sp
                )
            }
            Spacer(Modifier.width(16.dp))
            // Gets the same id as a drag dismissal. The ring reaching zero calls nothing here.
            key(currentNotif.id) {
                NotificationCloseButton(
                    onClick = { onDismiss(currentNotif.id) },
                    color = contentColor,
                    ringColor = ringColor,
                    trackColor = ringTrackColor,
                    durationMs = currentNotif.durationMs
                )
            }
        }
    }
}

@Composable
private fun NotificationCloseButton(
    onClick: () -> Unit,
    color: Color,
    ringColor: Color,
    trackColor: Color,
    durationMs: Int
) {
    // Animates linearly from 1 to 0 over durationMs; with 4000 ms, half the ring remains at 2000
    // ms.
    val progress = remember { Animatable(1f) }
    LaunchedEffect(durationMs) {
        progress.animateTo(
            targetValue = 0f,
            animationSpec = tween(durationMillis = durationMs, easing = LinearEasing)
        )
    }

    // The circular clip confines the click ripple to the 36 dp circle.
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(CircleShape)
            .background(Color.Transparent)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "Close",
            modifier = Modifier.size(16.dp),
            tint = color
        )
        
        Canvas(modifier = Modifier.matchParentSize()) {
            // The arcs are inset by half the stroke width, so the 2 dp stroke stays inside the box
            // instead of being cut at its edge.
            val stroke = 2.dp.toPx()
            drawArc(
                color = trackColor,
                startAngle = 0f,
                sweepAngle = 360f,
                useCenter = false,
                topLeft = Offset(stroke / 2, stroke / 2),
                size = Size(size.width - stroke, size.height - stroke),
                style = Stroke(width = stroke)
            )
            // Starts at 12 o'clock, and the negative sweep runs counterclockwise. At a progress of
            // 0.25 the sweep is -90 degrees, which draws a quarter arc over the faint full-circle
            // track.
            drawArc(
                color = ringColor,
                startAngle = -90f,
                sweepAngle = -360f * progress.value,
                useCenter = false,
                topLeft = Offset(stroke / 2, stroke / 2),
                size = Size(size.width - stroke, size.height - stroke),
                style = Stroke(width = stroke, cap = StrokeCap.Round)
            )
        }
    }
}
