/*
 * Renders an onboarding card that turns a monthly word total, a label and a fact sentence into an
 * animated purple panel. Each new monthlyWords value drives two separate animations: the shown
 * integer counts toward the target over 600 ms, and a keyed effect restarts a scale spring on that
 * same text. Changes to factText are handled separately by a content transition. All animation
 * state lives in the composition, so callers only pass new values.
 */
package io.evnonix.app.onboarding

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.core.ui.tokens.SmoothCornerShape
import io.evnonix.core.ui.tokens.geistFontFamily

// The card's purple gradient + its ink colour.
private val CardTop = Color(0xFFEBBBF9)
private val CardBottom = Color(0xFFA467E9)
/**
 * Also used for the pill label and the fact line, so changing it recolours all three texts.
 */
private val NumberColor = Color(0xFF3D1980)

/**
 * Card showing the monthly word count, a per-month label pill and a fact line.
 *
 * The word count tweens smoothly between values and pops with a spring scale
 * on every change; the fact line slide-swaps beneath it.
 */
@Composable
fun WordCalculatorCard(
    monthlyWords: Int,
    perMonthLabel: String,
    factText: String,
    modifier: Modifier = Modifier,
) {
    // The tween starts from the value currently shown, so if monthlyWords goes from 1000 to 2000
    // and then to 1500 at 300 ms, the count turns back from its midway value instead of restarting
    // at 1000.
    val animatedWords by animateIntAsState(
        targetValue = monthlyWords,
        animationSpec = tween(durationMillis = 600, easing = FastOutSlowInEasing),
        label = "words_count",
    )

    // Press-and-spring scale on each new count.
    val scale = remember { Animatable(1f) }
    // Keyed on monthlyWords, so the effect is cancelled and relaunched on every change; it also
    // runs on first composition, so the initial value pops too.
    LaunchedEffect(monthlyWords) {
        // Snapping first makes every change start from the same 7% enlargement, even if the
        // previous spring has not settled.
        scale.snapTo(1.07f)
        // A damping ratio below 1 lets the spring overshoot below 1f before settling, which gives
        // the bounce.
        scale.animateTo(1f, spring(dampingRatio = 0.42f, stiffness = 320f))
    }

    Column(
        modifier = modifier
            .width(286.dp)
            .clip(SmoothCornerShape(48.dp))
            .background(Brush.verticalGradient(listOf(CardTop, CardBottom)))
            .padding(32.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = animatedWords.toString(),
            modifier = Modifier.graphicsLayer {
                // Reading the scale inside graphicsLayer applies it only while drawing, so the pop
                // never changes layout or pushes the pill down.
                scaleX = scale.value
                scaleY = scale.value
            },
            color = NumberColor,
            fontSize = 76.sp,
            fontWeight = FontWeight.Black,
            fontFamily = geistFontFamily,
            textAlign = TextAlign.Center,
            lineHeight = 80.sp,
        )

        Spacer(Modifier.height(12.dp))

        // Small frosted pill with the per-month label.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(100.dp))
                .background(Color.White.copy(alpha = 0.6f))
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            Text(
                text = perMonthLabel,
                color = NumberColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = geistFontFamily,
            )
        }

        // The incoming fact enters from half its height below, and the outgoing one leaves upward
        // by a third of its height; SizeTransform(clip = false) lets both draw outside the box
        // while its height changes.
        Spacer(Modifier.height(24.dp))

        // Fact line: the new one slides in from below, the old one drifting up.
        AnimatedContent(
            targetState = factText,
            modifier = Modifier.fillMaxWidth(),
            transitionSpec = {
                ((slideInVertically(spring(dampingRatio = 0.55f, stiffness = 280f)) { it / 2 } +
                    fadeIn(tween(260))) togetherWith
                    (slideOutVertically(tween(180)) { -it / 3 } + fadeOut(tween(180))))
                    .using(SizeTransform(clip = false))
            },
            label = "fact",
        ) { fact ->
            Text(
                text = fact,
                modifier = Modifier.fillMaxWidth(),
                color = NumberColor,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = geistFontFamily,
                textAlign = TextAlign.Center,
                lineHeight = 22.sp,
            )
        }
    }
}
