/*
 * Renders a tappable pill on Home that reads the stake view model's state and a running clock,
 * then picks one primary message and a list of secondary messages from the current sprint phase. A
 * LaunchedEffect keyed on both choices cycles between them by writing the shown beat into one
 * remembered variable, and AnimatedContent slides between beats each time it changes. Primary
 * beats that need attention scale gently through an infinite transition. Every beat is drawn as a
 * label line and a value line by PillText.
 */
package io.evnonix.app.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import io.evnonix.app.R
import io.evnonix.app.stake.StakePhase
import io.evnonix.app.stake.StakeViewModel
import io.evnonix.app.stake.countdown
import io.evnonix.app.stake.gnot
import io.evnonix.app.stake.missCost
import io.evnonix.app.stake.netBonus
import io.evnonix.app.stake.rememberNowSeconds
import io.evnonix.app.stake.sprintStrip
import io.evnonix.app.stake.windowOpen
import io.evnonix.core.ui.tokens.BivrPalette
import kotlinx.coroutines.delay

/**
 * Dynamic timer+status pill for Home. Two beats, alternating:
 *  - PRIMARY (8 s): claim, "check-in open" with words progress,
 *    "check in within" countdown, cooldown ETA, or the invite.
 *  - SECONDARY (3 s): the sprint's deadline, miss cost, progress and
 *    bonus, one at a time in turn.
 *
 * Tap calls [onClick]. Two text lines inside the pill.
 */

private const val TIMER_DURATION_MS = 8000L
/**
 * With at least one secondary beat, a full cycle lasts TIMER_DURATION_MS plus this, so 8 s + 3 s =
 * 11 s.
 */
private const val SECONDARY_DURATION_MS = 3000L

// The beats are the package's PillState (PillState.kt). Primary picks among Claim, Deadline,
// Words, Cooldown, Invite and Quiet, and secondary among Deadline, MissCost, Progress and Bonus,
// so Deadline can play either role.

@Composable
fun HomeDynamicTimerBlock(
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
) {
    val vm: StakeViewModel = hiltViewModel()
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so the
    // pill shows the last value until it resumes.
    val state by vm.state.collectAsStateWithLifecycle()
    // Every countdown below is a sprint time minus now, so each one moves whenever now changes.
    val now by rememberNowSeconds()
    
    // Any phase other than Active leaves sprint null, which removes every sprint-based beat below.
    val activePhase = state.phase as? StakePhase.Active
    val sprint = activePhase?.sprint

    val claimablePhase = state.phase as? StakePhase.Claimable
    val claimSprint = claimablePhase?.sprint

    // Whether the active sprint's check-in window is open right now.
    val inWindow = sprint != null && windowOpen(sprint, now)
    
    // Claim wins over everything; otherwise the sprint window picks the primary beat.
    val primary = when {
        // Claim is tested first, so a claimable sprint hides every other primary beat.
        claimSprint != null -> PillState.Claim
        sprint != null && inWindow -> {
            // Reaching the target switches to the countdown: collected 5 of wordsNeeded 5 shows
            // Deadline, while 3 of 5 shows Words.
            if (state.collected >= state.wordsNeeded) PillState.Deadline else PillState.Words
        }
        sprint != null -> PillState.Cooldown
        // Loading and Offline fall through to Quiet; any other phase without a sprint shows
        // Invite.
        state.phase != StakePhase.Loading && state.phase != StakePhase.Offline -> PillState.Invite
        else -> PillState.Quiet
    }

    // An open window with missAt set, a Words primary and a positive bonus gives [Deadline,
    // MissCost, Progress, Bonus]; outside the window only [Progress] or [Progress, Bonus] is left.
    val secondary = buildList {
        if (sprint != null) {
            if (inWindow && sprint.missAt > 0) {
                // Skips Deadline here when it is already the primary beat, so the same countdown
                // does not show twice in one cycle.
                if (primary != PillState.Deadline) add(PillState.Deadline)
                add(PillState.MissCost)
            }
            add(PillState.Progress)
            // A sprint with a bonus of 0 or less gets no Bonus beat.
            if (sprint.bonus > 0) add(PillState.Bonus)
        }
    }

    // Holds the PillState now on screen. It starts at Quiet until the effect below first runs.
    var shownPill by remember { mutableStateOf(PillState.Quiet) }
    
    // Alternation loop: Primary (8s) <-> Secondary (3s)
    LaunchedEffect(secondary, primary) {
        // The rotation index resets to 0 whenever the effect restarts. Lists compare by content,
        // so a rebuilt list with the same entries does not restart it.
        var index = 0
        // Setting primary at once makes a phase change show right away instead of after the next
        // delay.
        shownPill = primary // Start with primary
        while (true) {
            delay(TIMER_DURATION_MS) // Show primary for 8 seconds
            // With no secondary beats, the primary stays on screen and the loop just waits again.
            if (secondary.isNotEmpty()) {
                // The modulo steps through one secondary per cycle, so three entries show indexes
                // 0, 1, 2, 0 and so on.
                shownPill = secondary[index % secondary.size]
                index++
                delay(SECONDARY_DURATION_MS) // Show secondary for 3 seconds
            }
            shownPill = primary
        }
    }

    // Primary beats that need attention breathe.
    val shouldPulse = primary == PillState.Words || primary == PillState.Deadline || primary == PillState.Claim
    // The transition always runs. shouldPulse only decides whether its value is applied.
    val infiniteTransition = rememberInfiniteTransition(label = "pill")
    val scale by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = 1.05f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "breath",
    )

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Box(
            modifier = Modifier
                .graphicsLayer {
                    // scale is read inside the graphicsLayer block, so each animation frame
                    // updates the layer without recomposing the pill.
                    val currentScale = if (shouldPulse) scale else 1f
                    scaleX = currentScale
                    scaleY = currentScale
                }
                .height(52.dp)
                .clip(RoundedCornerShape(999.dp))
                .background(Color.White.copy(alpha = 0.50f))
                .clickable(onClick = onClick)
                .padding(horizontal = 24.dp),
            contentAlignment = Alignment.Center,
        ) {
            // The incoming beat enters from above and the outgoing one leaves downward, both with
            // a bouncy spring. SizeTransform without clipping lets the pill change width between
            // texts of different lengths without cutting them off.
            AnimatedContent(
                targetState = shownPill,
                modifier = Modifier.wrapContentSize(),
                transitionSpec = {
                    val spec = spring<IntOffset>(
                        dampingRatio = Spring.DampingRatioMediumBouncy,
                        stiffness = Spring.StiffnessLow
                    )
                    (slideInVertically(animationSpec = spec) { -it } + fadeIn()).togetherWith(
                        slideOutVertically(animationSpec = spec) { it } + fadeOut()
                    ) using SizeTransform(clip = false)
                },
                contentAlignment = Alignment.Center,
                label = "TimerSlideAnimation",
            ) { targetState ->
                Column(
                    modifier = Modifier.wrapContentSize(),
                    verticalArrangement = Arrangement.spacedBy((-3).dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    when (targetState) {
                        PillState.Invite -> PillText(stringResource(R.string.home_timer_stake_title), stringResource(R.string.home_timer_stake_pick))
                        PillState.Cooldown -> {
                            // ETA until the opener, capped at the sprint's end.
                            val eta = if (sprint == null) now else minOf(sprint.opensAt, sprint.endsAt)
                            PillText(stringResource(R.string.home_timer_cooldown), countdown(eta - now))
                        }
                        // "Check in within" countdown: missAt when set,
                        // else the sprint's endsAt.
                        PillState.Deadline -> {
                            val deadline = if (sprint == null) now else {
                                // A missAt of 0 or less counts as unset, so the countdown falls
                                // back to endsAt.
                                if (sprint.missAt > 0) sprint.missAt else sprint.endsAt
                            }
                            PillText(stringResource(R.string.home_timer_check_in_within), countdown(deadline - now))
                        }
                        // Check-in window open: "check-in open" + progress / target.
                        PillState.Words -> {
                            val needed = state.wordsNeeded
                            // Caps the shown count at the target, so 7 collected of 5 needed reads
                            // 5/5.
                            val collected = state.collected.coerceAtMost(needed)
                            PillText(stringResource(R.string.home_timer_check_in_open), stringResource(R.string.stake_words_progress, collected, needed))
                        }
                        // Net bonus this sprint pays out.
                        PillState.Bonus -> PillText(stringResource(R.string.stake_stat_bonus), "+${gnot(netBonus(sprint?.bonus ?: 0L, state.pool))} GNOT", BivrPalette.success)
                        // What a miss costs.
                        PillState.MissCost -> PillText(stringResource(R.string.stake_stat_miss), "−${sprint?.let { gnot(missCost(it, state.pool)) } ?: "0"} GNOT", BivrPalette.dangerDark)
                        // Falls back to 1/1 without a sprint strip.
                        PillState.Progress -> {
                            // strip is null without a sprint, and both numbers then fall back to
                            // 1.
                            val strip = sprint?.let { sprintStrip(it, now) }
                            PillText(stringResource(R.string.home_timer_sprint), "${strip?.current ?: 1}/${strip?.total ?: 1}")
                        }
                        // Without a claimable sprint, the amount defaults to 0.
                        PillState.Claim -> PillText(stringResource(R.string.home_timer_sprint_over), stringResource(R.string.stake_claim, gnot(claimSprint?.claimable ?: 0L)), BivrPalette.success)
                        // Quiet still emits two lines, a blank label and an ellipsis, so the pill
                        // keeps its two-line layout while loading or offline.
                        PillState.Quiet -> PillText(" ", "...")
                    }
                }
            }
        }
    }
}

/**
 * Emits two Texts with no container of its own, so the caller's Column stacks them with its -3 dp
 * spacing. The one color applies to both lines.
 */
@Composable
private fun PillText(label: String, value: String, color: Color = Color.Black) {
    Text(
        text = label,
        color = color,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
    )
    Text(
        text = value,
        color = color,
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
    )
}
