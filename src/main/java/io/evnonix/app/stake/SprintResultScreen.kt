/*
 * Shows the end-of-sprint summary from a SprintResult and keeps no state of its own. The claiming
 * flag and the error come from the caller. The screen only reads them: claiming swaps the claim
 * label and disables both actions, and error feeds the error line. Which actions appear depends
 * only on sprint.waitsForClaim, and control leaves through onClaim or onDone. A success haptic
 * plays once on entry, and confetti is drawn over the whole sheet.
 */
package io.evnonix.app.stake

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.app.R
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.molecules.BivrStatCard
import io.evnonix.core.ui.molecules.BivrStatCardStyle
import io.evnonix.core.ui.molecules.LaurelStat
import io.evnonix.core.ui.organisms.ConfettiOverlay
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.BivrTypography
import io.evnonix.core.ui.tokens.riseIn
import io.evnonix.core.ui.tokens.feedback.BivrHaptics

/**
 * Sprint result screen: a white full-screen sheet with the coin pile, the
 * stake-left vs. received figures, three laurel stamps, an optional claim
 * button (when the payout still waits for a claim) and a Next action, with
 * confetti drawn on top.
 */
@Composable
public fun SprintResultScreen(
    result: SprintResult,
    claiming: Boolean,
    error: StakeError?,
    onClaim: () -> Unit,
    onDone: () -> Unit,
) {
    val context = LocalContext.current
    // Keyed on Unit, so the haptic fires once when the screen enters composition. Later
    // recompositions, such as claiming or error changing, do not repeat it.
    LaunchedEffect(Unit) { BivrHaptics.success(context) }
    val sprint = result.sprint
    // Read once and used in three places: the received figure, its accent and which set of buttons
    // is shown. While a claim is pending these all agree, and when it flips to false they all
    // change together.
    val waitsForClaim = sprint.waitsForClaim

    // A Box so the sheet and the confetti stack in the same full-screen area, with the confetti
    // drawn last and therefore on top.
    Box(Modifier.fillMaxSize()) {
        // Full-screen white result sheet. The empty onClick swallows taps so
        // they don't reach anything underneath.
        Column(
            Modifier
                .fillMaxSize()
                .background(Color.White)
                .clickable { }
                .systemBarsPadding()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Header
            Spacer(Modifier.height(16.dp))
            Text(
                text = stringResource(R.string.sprint_result_title),
                style = BivrTypography.body,
                color = Color.Gray,
                fontSize = 14.sp,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = stringResource(R.string.sprint_result_survived),
                style = BivrTypography.title,
                color = BivrPalette.ink,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )

            // Coin pile takes the remaining height.
            CoinPile(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
            )

            // Stake left vs. received; while a claim is pending the received
            // figure shows the claimable amount.
            Row(
                Modifier
                    .riseIn(2)
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both cards pass a plain Long to countingGnot: 250 here and 400 for the received
                // card. The two figures are built the same way apart from that value.
                BivrStatCard(
                    label = stringResource(R.string.sprint_result_stake_left),
                    value = countingGnot(sprint.left, 250L),
                    modifier = Modifier.weight(1f),
                    style = BivrStatCardStyle.Filled,
                    unit = "GNOT",
                )
                // With waitsForClaim true the card shows sprint.claimable and accent is false.
                // Once the claim is no longer pending, the same card shows sprint.payout with
                // accent on. So one slot shows the pending amount first and then the paid amount.
                BivrStatCard(
                    label = stringResource(R.string.sprint_result_received),
                    value = countingGnot(if (waitsForClaim) sprint.claimable else sprint.payout, 400L),
                    modifier = Modifier.weight(1f),
                    style = BivrStatCardStyle.Filled,
                    highlight = !waitsForClaim,
                    unit = "GNOT",
                )
            }

            Spacer(Modifier.height(12.dp))

            // Laurel stamps: check-ins, words learned and misses.
            Row(
                Modifier
                    .riseIn(4)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(24.dp))
                    .background(BivrPalette.surface)
                    .padding(horizontal = 8.dp, vertical = 16.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // All three stamps use the same palm-branch drawable and take equal weight. Only
                // the middle one, words learned, is accented. Check-ins and misses come from
                // sprint, while wordsLearned comes from result itself.
                LaurelStat(
                    sprint.checkIns.toString(),
                    stringResource(R.string.sprint_result_check_ins),
                    R.drawable.ic_palm_branch,
                    Modifier.weight(1f),
                    highlight = false,
                )
                LaurelStat(
                    result.wordsLearned.toString(),
                    stringResource(R.string.sprint_result_words),
                    R.drawable.ic_palm_branch,
                    Modifier.weight(1f),
                    highlight = true,
                )
                LaurelStat(
                    sprint.misses.toString(),
                    stringResource(R.string.sprint_result_missed),
                    R.drawable.ic_palm_branch,
                    Modifier.weight(1f),
                    highlight = false,
                )
            }

            // Placed below the stamps and before the spacer, so any error message sits directly
            // above the action buttons, whichever branch is showing.
            StakeErrorLine(error, Modifier.padding(top = 12.dp))

            Spacer(Modifier.height(20.dp))

            if (waitsForClaim) {
                // enabled = !claiming blocks a second onClaim while the caller reports a claim in
                // progress.
                BivrHeroButton(
                    onClick = onClaim,
                    enabled = !claiming,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // While claiming, a BusyLabel replaces the amount text. Otherwise the label
                    // formats sprint.claimable with gnot() as the string resource argument.
                    if (claiming) {
                        BusyLabel(stringResource(R.string.stake_claiming))
                    } else {
                        Text(
                            text = stringResource(R.string.stake_claim, gnot(sprint.claimable)),
                            color = Color.White,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                Spacer(Modifier.height(8.dp))
                // The secondary Next action is a plain clickable Box rather than a hero button. It
                // is also disabled while claiming, so onDone cannot fire mid-claim. clip comes
                // before clickable so the touch area and ripple follow the pill shape;
                // RoundedCornerShape(50) means 50 percent corners.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(50))
                        .clickable(enabled = !claiming, onClick = onDone)
                        .padding(vertical = 16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // Half-alpha ink marks this as the secondary action beneath the claim button.
                    Text(
                        text = stringResource(R.string.sprint_result_next),
                        color = BivrPalette.ink.copy(alpha = 0.5f),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            } else {
                // When no claim is pending, Next is the only action and has no disabled state,
                // since claiming is not consulted here.
                BivrHeroButton(
                    onClick = onDone,
                    text = stringResource(R.string.sprint_result_next),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }

        // Drawn in front of everything, sheet included.
        ConfettiOverlay(trigger = 1, modifier = Modifier.fillMaxSize())
    }
}
