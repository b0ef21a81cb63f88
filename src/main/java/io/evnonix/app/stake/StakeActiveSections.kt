/*
 * Renders the stake screen's two states: an active sprint and a finished sprint whose funds can be
 * claimed. StakeActiveSection and StakeClaimableSection read a StakeUiState and a SprintInfo. The
 * active section also takes `now`, and every countdown is computed as a timestamp minus `now`, so
 * the caller must recompose with a fresh `now` for the countdowns to tick. Taps go out through the
 * StakeActions callbacks or onClaim. While state.busy is non-null the main buttons are disabled,
 * and state.error is shown at the bottom of the card and of the claim section. Both sections emit
 * several sibling elements without a container of their own, so they rely on the caller's vertical
 * layout.
 */
package io.evnonix.app.stake

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.app.R
import io.evnonix.core.chain.ChainConfig
import io.evnonix.core.chain.SprintInfo
import io.evnonix.core.chain.SprintStatus
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.atoms.BivrTextLink
import io.evnonix.core.ui.atoms.DoneBadge
import io.evnonix.core.ui.molecules.BivrStatCard
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.popIn
import io.evnonix.core.ui.tokens.riseIn
import io.evnonix.core.ui.tokens.feedback.BivrHaptics

/** mid-stake: stake headline, check-in card, sprint strip, stat grid, on-chain log */
@Composable
fun StakeActiveSection(state: StakeUiState, sprint: SprintInfo, now: Long, actions: StakeActions) {
    // riseIn receives ascending indices down the section. The optional record row and the optional
    // pool row both use 5, so they share a slot when both appear.
    StakeHeadline(sprint.left, Modifier.riseIn(0))
    Spacer(Modifier.height(24.dp))
    CheckInCard(state, sprint, now, actions, Modifier.riseIn(1))
    Spacer(Modifier.height(24.dp))
    SprintStripRow(sprint.plan, sprintStrip(sprint, now), Modifier.riseIn(2).fillMaxWidth())
    Spacer(Modifier.height(24.dp))
    // The miss value starts with U+2212 rather than an ASCII hyphen and is drawn in StakeRed
    // through secondColor. netBonus and missCost both receive state.pool, which may be null here.
    StakeStatRow(
        stringResource(R.string.stake_stat_bonus) to "+" + gnot(netBonus(sprint.bonus, state.pool)),
        stringResource(R.string.stake_stat_miss) to "\u2212" + gnot(missCost(sprint, state.pool)),
        StakeRed,
        modifier = Modifier.riseIn(3),
    )
    Spacer(Modifier.height(12.dp))
    // The remaining time is endsAt minus `now`. Nothing here clamps it, so countdown receives
    // whatever that difference is, including after the sprint end has passed.
    StakeStatRow(
        stringResource(R.string.stake_stat_ends) to countdown(sprint.endsAt - now),
        stringResource(R.string.stake_stat_missed) to sprint.misses.toString(),
        modifier = Modifier.riseIn(4),
    )
    // The record is copied into a local so the null check can smart-cast it for the reads below.
    val record = sprint.record
    if (record != null) {
        Spacer(Modifier.height(12.dp))
        StakeStatRow(
            stringResource(R.string.stake_stat_streak) to record.streak.toString(),
            stringResource(R.string.stake_stat_lessons) to record.checkIns.toString(),
            modifier = Modifier.riseIn(5),
        )
    }
    // The learners and pool row appears only once the pool is known.
    state.pool?.let { pool ->
        Spacer(Modifier.height(12.dp))
        StakeStatRow(
            stringResource(R.string.stake_stat_learners) to pool.active.toString(),
            stringResource(R.string.stake_stat_pool) to "${gnot(pool.staked)} GNOT",
            modifier = Modifier.riseIn(5),
        )
    }
    // OnChainLog returns early on an empty log, so no spacing is added below the stat rows in that
    // case.
    OnChainLog(state, sprint)
}

// hero trophy + staked headline; the balance counts up via animatedGnot
@Composable
private fun StakeHeadline(ugnot: Long, modifier: Modifier = Modifier) {
    // SpaceBetween pushes the balance column to the start of the row and the trophy to the end.
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Column {
            Text(stringResource(R.string.stake_your_stake), color = BivrPalette.ink.copy(alpha = 0.5f), fontSize = 16.sp)
            Spacer(Modifier.height(4.dp))
            Text("${animatedGnot(ugnot)} GNOT", color = BivrPalette.ink, fontSize = 32.sp, fontWeight = FontWeight.Bold)
        }
        Box(Modifier.popIn(delayMs = 150).size(112.dp)) { Icon3D(Model3D.HeroTrophy, modifier = Modifier.fillMaxSize()) {} }
    }
}

// window label + words bar + check-in CTA, or a done badge once checked in
@Composable
private fun CheckInCard(state: StakeUiState, sprint: SprintInfo, now: Long, actions: StakeActions, modifier: Modifier = Modifier) {
    // All card state is derived here from the sprint and `now`, not stored.
    val open = windowOpen(sprint, now)
    val wordsDone = state.collected >= state.wordsNeeded
    // When the next window would open at or after the sprint end, no further check-in is possible.
    // For example, with opensAt = endsAt = 1000 this is true.
    val lastWindow = sprint.opensAt >= sprint.endsAt
    // A closed window with at least one past check-in counts as already checked in. For example,
    // open = false and checkIns = 2 shows the done badge.
    val checkedInNow = !open && sprint.checkIns > 0
    Column(
        modifier
            .animateContentSize()
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .padding(20.dp),
    ) {
        // Order matters: the last-window label wins even when a window is open, and the countdown
        // to the next window is shown only otherwise.
        val label = when {
            lastWindow -> stringResource(R.string.stake_last_window)
            open -> stringResource(R.string.stake_window_open)
            else -> stringResource(R.string.stake_next_check_in, countdown(sprint.opensAt - now))
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (checkedInNow) {
                DoneBadge()
                Spacer(Modifier.width(12.dp))
            }
            Column {
                // The done badge appears even in the last window, but the checked-in title is
                // suppressed there.
                if (checkedInNow && !lastWindow) {
                    Text(stringResource(R.string.stake_checked_in_title), color = StakeGreen, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                Text(label, color = BivrPalette.ink, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
        }
        // In the last window, the miss warning, the progress bar and every button are hidden. Only
        // the label and the error line remain.
        if (!lastWindow) {
            // A missAt of zero or less hides the miss countdown.
            if (open && sprint.missAt > 0) {
                Spacer(Modifier.height(2.dp))
                Text(
                    stringResource(R.string.stake_miss_in, countdown(sprint.missAt - now)),
                    color = StakeRed, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                )
            }
            Spacer(Modifier.height(16.dp))
            // The fill ratio is clamped to 0..1. For example, 7 collected of 5 needed gives 1.4,
            // which becomes 1, and tween(500) animates changes over 500 ms.
            val wordProgress by animateFloatAsState(
                targetValue = (state.collected.toFloat() / state.wordsNeeded).coerceIn(0f, 1f),
                animationSpec = tween(500),
                label = "lesson",
            )
            LinearProgressIndicator(
                progress = { wordProgress },
                modifier = Modifier.fillMaxWidth().height(8.dp).clip(RoundedCornerShape(50)),
                color = BivrPalette.achievementGreen,
                trackColor = BivrPalette.ink.copy(alpha = 0.08f),
                gapSize = 0.dp,
                drawStopIndicator = {},
            )
            Spacer(Modifier.height(8.dp))
            // The displayed count is capped at wordsNeeded, so 7 of 5 reads as 5 of 5.
            Text(
                stringResource(R.string.stake_words_progress, minOf(state.collected, state.wordsNeeded), state.wordsNeeded),
                color = Color.Gray, fontSize = 13.sp,
            )
            Spacer(Modifier.height(16.dp))
            // Three branches. An open window with enough words shows check-in. Too few words shows
            // learn, whether or not the window is open. Enough words while the window is closed
            // shows only the hint.
            if (open && wordsDone) {
                BivrHeroButton(
                    onClick = actions.checkIn,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.busy == null,
                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
                ) {
                    // Only a check-in in progress swaps in the busy label. Any other busy action
                    // still disables the button but keeps the normal text.
                    if (state.busy == StakeAction.CheckingIn) BusyLabel(stringResource(R.string.stake_checking_in))
                    else Text(stringResource(R.string.stake_check_in_now), color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            } else if (!wordsDone) {
                BivrHeroButton(
                    text = stringResource(R.string.stake_learn_now),
                    onClick = actions.learn,
                    modifier = Modifier.fillMaxWidth(),
                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
                )
            } else {
                StakeBody(stringResource(R.string.stake_next_check_in_hint))
            }
        }
        StakeErrorLine(state.error, Modifier.padding(top = 12.dp))
    }
}

// three newest on-chain check-ins and a link to the realm
@Composable
private fun OnChainLog(state: StakeUiState, sprint: SprintInfo) {
    // Nothing is emitted for an empty log, not even the header or the link.
    if (sprint.log.isEmpty()) return
    val uriHandler = LocalUriHandler.current
    Spacer(Modifier.height(32.dp))
    // The header count comes from sprint.checkIns, not from the log size, so it can exceed the
    // three entries listed.
    Text(
        stringResource(R.string.stake_recent, sprint.checkIns),
        modifier = Modifier.fillMaxWidth(),
        color = BivrPalette.ink, fontSize = 16.sp, fontWeight = FontWeight.SemiBold,
    )
    // The last three log entries are reversed, so the final entry in the list is shown first.
    sprint.log.takeLast(3).asReversed().forEach { check ->
        Spacer(Modifier.height(8.dp))
        // The words of each check-in are joined with a spaced middle dot.
        Text(
            check.words.joinToString(" \u00b7 "),
            modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(Color.White).padding(horizontal = 16.dp, vertical = 12.dp),
            color = BivrPalette.ink.copy(alpha = 0.7f), fontSize = 14.sp,
        )
    }
    Spacer(Modifier.height(8.dp))
    // The link opens ChainConfig.realmUrl built from state.address.
    BivrTextLink(stringResource(R.string.stake_view_chain), onClick = { uriHandler.openUri(ChainConfig.realmUrl(state.address)) })
}

// sprint result: the tally and the claim
@Composable
fun StakeClaimableSection(state: StakeUiState, sprint: SprintInfo, onClaim: () -> Unit) {
    // The context is read during composition because the click lambda below cannot read
    // composition locals itself.
    val context = LocalContext.current
    // Any status other than Finished gets the "out" title and body.
    val finished = sprint.status == SprintStatus.Finished
    Spacer(Modifier.height(24.dp))
    StakeTitle(stringResource(if (finished) R.string.stake_finished_title else R.string.stake_out_title))
    Spacer(Modifier.height(8.dp))
    StakeBody(stringResource(if (finished) R.string.stake_finished_body else R.string.stake_out_body))
    Spacer(Modifier.height(16.dp))
    CoinPile(Modifier.fillMaxWidth().height(260.dp))
    Spacer(Modifier.height(12.dp))
    Text(stringResource(R.string.stake_ready_to_claim), color = BivrPalette.ink.copy(alpha = 0.5f), fontSize = 16.sp)
    // The large amount animates through animatedGnot, while the button text below uses the plain
    // gnot value.
    Text("${animatedGnot(sprint.claimable)} GNOT", color = BivrPalette.ink, fontSize = 36.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(24.dp))
    // The bonus is claimable minus the stake left, floored at zero. For example, claimable 120 and
    // left 100 gives +20, while claimable 80 and left 100 gives +0.
    StakeStatRow(
        stringResource(R.string.sprint_result_stake_left) to gnot(sprint.left),
        stringResource(R.string.stake_stat_bonus) to "+" + gnot((sprint.claimable - sprint.left).coerceAtLeast(0L)),
    )
    Spacer(Modifier.height(32.dp))
    // The success haptic fires before onClaim on every accepted tap. Taps are accepted only while
    // state.busy is null.
    BivrHeroButton(
        onClick = { BivrHaptics.success(context); onClaim() },
        modifier = Modifier.fillMaxWidth(),
        enabled = state.busy == null,
    ) {
        if (state.busy == StakeAction.Claiming) BusyLabel(stringResource(R.string.stake_claiming))
        else Text(stringResource(R.string.stake_claim, gnot(sprint.claimable)), color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
    StakeErrorLine(state.error, Modifier.padding(top = 12.dp))
}

/**
 * Lays out two stat cards of equal weight, 12 dp apart and top-aligned. secondColor tints only the
 * second card's value.
 */
@Composable
fun StakeStatRow(
    first: Pair<String, String>,
    second: Pair<String, String>,
    secondColor: Color = BivrPalette.ink,
    modifier: Modifier = Modifier,
) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        BivrStatCard(first.first, first.second, Modifier.weight(1f))
        BivrStatCard(second.first, second.second, Modifier.weight(1f), valueColor = secondColor)
    }
}
