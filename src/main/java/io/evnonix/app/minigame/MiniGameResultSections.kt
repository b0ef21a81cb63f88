/*
 * Renders the full-screen states of a mini-game: a loading spinner, an empty message, a load
 * failure with a retry button, and the session-complete summary. SessionCompleteStub reads a
 * MiniGameState.SessionComplete and draws a grid of suggested topics above a white action card.
 * That card holds three stats, a share button and a continue button. A single LaunchedEffect plays
 * a timed entrance by driving remembered Animatables, and the layout reads them in graphicsLayer
 * blocks and stat labels. What happens after a tap is left to the caller through onRetry,
 * onPlayTopic (which gets the topic slug) and onDone.
 */
package io.evnonix.app.minigame

import android.content.Context
import android.content.Intent
import android.view.HapticFeedbackConstants
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.evnonix.app.R
import io.evnonix.app.home.TopicCardScheme
import io.evnonix.app.home.TopicPlayCard
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.molecules.LaurelStat
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.BivrTypography
import io.evnonix.core.ui.tokens.SmoothCornerShape
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Fills the parent and centres a white spinner, the same white used for the text in the sibling
 * states.
 */
@Composable
internal fun CenteredLoading() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Color.White)
    }
}

/**
 * Shows a title over a body line that is dimmed to 70% alpha, both centred, with 24dp padding so
 * long translations wrap short of the screen edges.
 */
@Composable
internal fun CenteredEmpty() {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.game_empty_title),
                color = Color.White,
                style = BivrTypography.title,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.game_empty_body),
                style = BivrTypography.body,
                color = Color.White.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Has the same layout as CenteredEmpty, plus a retry button that calls onRetry directly; nothing
 * here changes state, so the caller decides what reloading means.
 */
@Composable
internal fun CenteredLoadFailed(onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.game_load_failed_title),
                color = Color.White,
                style = BivrTypography.title,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                stringResource(R.string.game_load_failed_body),
                style = BivrTypography.body,
                color = Color.White.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            BivrHeroButton(
                text = stringResource(R.string.game_retry),
                onClick = onRetry,
            )
        }
    }
}

/**
 * Shows the end-of-session summary with staged entrance animations. The timeline starts from a
 * 300ms delay: topic cards fade in one after another from 300ms, the level stat fades over
 * 300–700ms, the day count runs over 700–1300ms, and then, after a 200ms pause, the word count
 * runs over 1500–2300ms. The day and word counts tick up with haptic clicks. Counting changes the
 * label text and recomposes it. Fades and slides are applied in graphicsLayer.
 */
@Composable
internal fun SessionCompleteStub(
    state: MiniGameState.SessionComplete,
    onPlayTopic: (String) -> Unit,
    onDone: () -> Unit,
) {
    val view = LocalView.current

    // Animation states
    val leftAlpha = remember { Animatable(0f) }
    val rightAlpha = remember { Animatable(0f) }
    val rightCount = remember { Animatable(0f) }
    val centerAlpha = remember { Animatable(0f) }
    val centerCount = remember { Animatable(0f) }

    // Holds one Animatable per suggestion, keyed on the list size, so position i in
    // suggestedTopics matches cardAlphas[i].
    val cardAlphas = remember(state.suggestedTopics.size) {
        state.suggestedTopics.map { Animatable(0f) }
    }

    val context = androidx.compose.ui.platform.LocalContext.current

    val shareText = stringResource(R.string.share_session_text)
    val appLink = stringResource(R.string.app_link)
    // The format arguments are, in order, learned cards, minutes, streak days and app link.
    // Minutes use integer division clamped to at least 1: 45 s gives 0, which is raised to 1, and
    // 150 s gives 2.
    val shareMessage = remember(state, shareText, appLink) {
        String.format(shareText, state.learnedCards, maxOf(1, state.sessionDurationSeconds / 60), state.streakDays, appLink)
    }

    // Keyed on cardAlphas, so a new list of suggestions fades its cards in again.
    LaunchedEffect(cardAlphas) {
        delay(300)

        launch {
            cardAlphas.forEachIndexed { index, anim ->
                launch {
                    // Card i starts i*100ms after the 300ms lead-in; for example, the third card
                    // (index 2) starts at 500ms and is fully shown at 1000ms.
                    delay(index * 100L)
                    anim.animateTo(1f, tween(500, easing = FastOutSlowInEasing))
                }
            }
        }
    }

    // Keyed on Unit, so this runs once while the composable stays in composition. Each animateTo
    // suspends until it ends, so the unlaunched steps run one after another, while launched
    // children run beside them.
    LaunchedEffect(Unit) {
        delay(300)

        // Left
        leftAlpha.animateTo(1f, tween(400))

        // Right (Days)
        launch { rightAlpha.animateTo(1f, tween(400)) }
        // Holds the last integer that clicked, so each whole number reached fires one CLOCK_TICK.
        // For example, a streak of 5 ticks at 1 through 5, and a streak of 0 never ticks.
        var lastClickRight = 0
        rightCount.animateTo(
            targetValue = state.streakDays.toFloat(),
            animationSpec = tween(600, easing = FastOutSlowInEasing),
        ) {
            // This block runs once per animation frame. A frame can skip integers, so going from
            // 2.7 to 4.1 ticks once while it jumps lastClickRight to 4.
            if (value.toInt() > lastClickRight) {
                lastClickRight = value.toInt()
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            }
        }
        
        // Runs only after the day count has reached its target, giving a short pause before the
        // word stat starts.
        delay(200)
        // Center (Words)
        launch { centerAlpha.animateTo(1f, tween(400)) }
        var lastClickCenter = 0
        centerCount.animateTo(
            targetValue = state.learnedCards.toFloat(),
            animationSpec = tween(800, easing = FastOutSlowInEasing),
        ) {
            // Uses the same per-frame tick rule as the day count, over 800ms toward learnedCards.
            if (value.toInt() > lastClickCenter) {
                lastClickCenter = value.toInt()
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            }
        }
    }


    // The outer column is Top/Start, but the inner surface fills it entirely, so all visible
    // alignment comes from the inner column.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Suggested topics and action area
        Column(
            modifier = Modifier
                .fillMaxSize()
                .clip(io.evnonix.core.ui.tokens.SmoothCornerShape(32.dp, 32.dp, 0.dp, 0.dp))
                .background(BivrPalette.surface)
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.session_extra_title),
                color = Color.Black,
                style = BivrTypography.title,
                textAlign = TextAlign.Center,
            )

            if (state.suggestedTopics.isNotEmpty()) {
                Spacer(Modifier.height(28.dp))
                // withIndex comes before chunked(2), so every card keeps its index in the full
                // list for its colour scheme and its alpha lookup.
                state.suggestedTopics.withIndex().chunked(2).forEach { rowItems ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The scheme cycles through TopicCardScheme.entries by index modulo their
                        // count, so once the list has more cards than entries the colours repeat
                        // from the first.
                        rowItems.forEach { (index, suggestion) ->
                            TopicPlayCard(
                                title = suggestion.title,
                                imageUrl = suggestion.imageUrl,
                                minutes = suggestion.minutes,
                                scheme = TopicCardScheme.entries[index % TopicCardScheme.entries.size],
                                onPlay = { onPlayTopic(suggestion.slug) },
                                modifier = Modifier.weight(1f).graphicsLayer {
                                    // Reading the Animatable inside graphicsLayer updates only the
                                    // layer and not the card's composition. A missing entry falls
                                    // back to fully shown. At alpha 0 the card sits 50px lower,
                                    // and at 0.5 it sits 25px lower.
                                    val alpha = cardAlphas.getOrNull(index)?.value ?: 1f
                                    this.alpha = alpha
                                    translationY = (1f - alpha) * 50f
                                }
                            )
                        }
                        // When a row has only one card, a weighted spacer takes the second slot so
                        // that card stays half width instead of stretching across the row.
                        if (rowItems.size == 1) {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                }
            }
            // The weighted spacer takes the leftover height of the full-size surface and pushes
            // the action card to the bottom; on a tall layout it shrinks to nothing.
            Spacer(Modifier.weight(1f))
            Spacer(Modifier.height(24.dp))

            // Action area
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(24.dp))
                    .background(Color.White)
                    .padding(24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                    verticalAlignment = Alignment.Top,
                ) {
                    // On screen the order is level, words, days, but the entrance order is level,
                    // days, words, so the middle stat finishes last.
                    LaurelStat(
                        value = state.cefrLevel,
                        label = stringResource(R.string.session_stat_level),
                        branchRes = R.drawable.ic_palm_branch,
                        highlight = false,
                        modifier = Modifier
                            .weight(1f)
                            .graphicsLayer {
                                alpha = leftAlpha.value
                                translationY = (1f - leftAlpha.value) * 50f
                            },
                    )
                    // The label reads centerCount during composition, so it recomposes on every
                    // frame of the count and shows truncated integers with a leading "+".
                    LaurelStat(
                        value = "+${centerCount.value.toInt()}",
                        label = stringResource(R.string.session_stat_words),
                        branchRes = R.drawable.ic_palm_branch,
                        highlight = true,
                        modifier = Modifier
                            .weight(1f)
                            .graphicsLayer {
                                alpha = centerAlpha.value
                                translationY = (1f - centerAlpha.value) * 50f
                            },
                    )
                    // Truncation with toInt shows streakDays only once the animation lands exactly
                    // on its target.
                    LaurelStat(
                        value = rightCount.value.toInt().toString(),
                        label = stringResource(R.string.session_stat_days),
                        branchRes = R.drawable.ic_palm_branch,
                        highlight = false,
                        modifier = Modifier
                            .weight(1f)
                            .graphicsLayer {
                                alpha = rightAlpha.value
                                translationY = (1f - rightAlpha.value) * 50f
                            },
                    )
                }

                Spacer(Modifier.height(32.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Builds an ACTION_SEND intent carrying shareMessage as plain text and wraps
                    // it in a chooser with no title. It is started from the composition's
                    // LocalContext.
                    BivrHeroButton(
                        modifier = Modifier.size(56.dp),
                        containerColor = Color.Black.copy(alpha = 0.05f),
                        onClick = {
                            val sendIntent = Intent().apply {
                                action = Intent.ACTION_SEND
                                putExtra(Intent.EXTRA_TEXT, shareMessage)
                                type = "text/plain"
                            }
                            val shareIntent = Intent.createChooser(sendIntent, null)
                            context.startActivity(shareIntent)
                        },
                        contentPadding = PaddingValues(0.dp),
                        shape = androidx.compose.foundation.shape.CircleShape,
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_share),
                            contentDescription = stringResource(R.string.share_session_title),
                            tint = Color.Black,
                        )
                    }

                    // Takes the remaining row width beside the 56dp share button and hands control
                    // back through onDone.
                    BivrHeroButton(
                        onClick = onDone,
                        modifier = Modifier.weight(1f),
                        containerColor = BivrPalette.ink,
                        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
                    ) {
                        Text(stringResource(R.string.session_extra_continue))
                    }
                }
            }
        }
    }
}
