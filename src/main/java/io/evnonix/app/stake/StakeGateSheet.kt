/*
 * Shows a modal stake sheet that can open on a rules step and always ends on an amount step, where
 * the user picks a plan and a stake amount and then either stakes or goes to wallet setup.
 * StakeGateSheet holds which step is shown. AmountStep reads the pool limits, balance, phase and
 * busy action from StakeUiState and turns them into a clamped ruler range. Every user choice goes
 * back out through the callbacks; the only state kept here is the step flag and the raw ruler
 * pick, both saveable. While an action is busy, the sheet blocks plan changes, the ruler, the
 * close button, the skip link and outside-tap dismissal.
 */
package io.evnonix.app.stake

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.evnonix.app.R
import io.evnonix.core.chain.StakePlan
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.molecules.BivrSegmentedControl
import io.evnonix.core.ui.molecules.FactRow
import io.evnonix.core.ui.molecules.RulerSlider
import io.evnonix.core.ui.organisms.BivrModalDialog
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.BivrTypography
import io.evnonix.core.ui.tokens.feedback.BivrHaptics

// Two steps: the rules first (when asked for), then one question — how much.
private const val DefaultTenths = 10     // 1.0 GNOT

private const val MaxPickedTenths = 50   // 5.0 GNOT

@Composable
fun StakeGateSheet(
    state: StakeUiState,
    showRulesFirst: Boolean,
    onPlan: (StakePlan) -> Unit,
    onStake: (Long) -> Unit,
    onSetUpWallet: () -> Unit,
    onSkip: () -> Unit,
) {
    // The initial value is read only when the state is first created, so a later change to
    // showRulesFirst does not move the user back to the rules step.
    var showingRules by rememberSaveable { mutableStateOf(showRulesFirst) }
    // Outside taps dismiss through onSkip only while nothing is busy, so an in-flight action
    // cannot be left by tapping away.
    BivrModalDialog(
        onDismiss = onSkip,
        containerColor = BivrPalette.surface,
        dismissEnabled = state.busy == null,
    ) {
        // The step only moves one way: the rules step's continue action sets the flag to false,
        // and nothing here sets it back to true.
        AnimatedContent(targetState = showingRules, label = "gateStep") { rules ->
            if (rules) {
                RulesStep(onContinue = { showingRules = false }, onSkip = onSkip)
            } else {
                AmountStep(state, onPlan, onStake, onSetUpWallet, onSkip)
            }
        }
    }
}

@Composable
private fun SheetHeader(title: String, enabled: Boolean, onClose: () -> Unit) {
    val context = LocalContext.current
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = BivrPalette.ink,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            style = BivrTypography.title,
        )
        // The rejection haptic plays before onClose. The rules step always passes true, and the
        // amount step disables the button while an action is busy.
        IconButton(
            onClick = { BivrHaptics.rejection(context); onClose() },
            enabled = enabled,
        ) { Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.cd_close)) }
    }
}

@Composable
private fun RulesStep(onContinue: () -> Unit, onSkip: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(top = 12.dp, bottom = 40.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        SheetHeader(stringResource(R.string.stake_gate_intro_title), true, onSkip)
        Spacer(Modifier.height(16.dp))
        StakeRules(Modifier.padding(horizontal = 24.dp))
        Spacer(Modifier.height(32.dp))
        Text(
            text = stringResource(R.string.stake_how_title),
            modifier = Modifier.padding(horizontal = 24.dp),
            color = BivrPalette.ink,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            style = BivrTypography.title,
        )
        Spacer(Modifier.height(16.dp))
        StakeSteps(PaddingValues(horizontal = 24.dp))
        Spacer(Modifier.height(32.dp))
        BivrHeroButton(
            text = stringResource(R.string.stake_continue),
            onClick = onContinue,
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
        )
    }
}

@Composable
private fun AmountStep(
    state: StakeUiState,
    onPlan: (StakePlan) -> Unit,
    onStake: (Long) -> Unit,
    onSetUpWallet: () -> Unit,
    onSkip: () -> Unit,
) {
    val context = LocalContext.current
    val busy = state.busy != null
    // Only the Joinable phase lets the main button stake; in every other phase, that button goes
    // to wallet setup instead.
    val canStake = state.phase == StakePhase.Joinable
    val isDemo = state.plan == StakePlan.Demo
    val pool = state.pool

    // The ruler works in tenths of a GNOT (1e5 micro). While staking is
    // possible it tops out at the balance less 1.5 GNOT, kept within the
    // pool's limits.
    val minTenths = ((pool?.minStake ?: 100_000L) / 100_000L).toInt()
    // With no pool loaded, the range falls back to 1 to 50 tenths. coerceIn below needs minTenths
    // not above maxTenths, or it throws.
    val maxTenths = ((pool?.maxStake ?: 5_000_000L) / 100_000L).toInt()
    // Integer division truncates toward zero. For example, a balance of 4,000,000 gives 25 tenths,
    // and a balance under 1,500,000 gives zero or a negative value.
    val balanceTenths = ((state.balance - GasReserveUgnot) / 100_000L).toInt()
    // For example, 25 tenths clamped to 1..50 gives a cap of 25, and a negative value clamps up to
    // minTenths, which leaves a one-value range. When staking isn't possible, the balance is ignored
    // and the pool maximum is used.
    val cap = if (canStake) balanceTenths.coerceIn(minTenths, maxTenths) else maxTenths
    // The raw pick is stored without clamping, so if the cap shrinks and then grows again, the
    // earlier pick comes back.
    var picked by rememberSaveable { mutableStateOf(DefaultTenths) }
    // For example, with the default pick of 10 and a cap of 25, chosen is 10; with a cap of 8,
    // chosen shows as 8 while picked stays 10.
    val chosen = picked.coerceIn(minTenths, cap)
    // One tenth is 100,000 micro units, so a chosen value of 10 stakes 1,000,000.
    val stakeAmount = chosen * 100_000L

    Column(
        modifier = Modifier.fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(top = 12.dp, bottom = 40.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SheetHeader(stringResource(R.string.stake_gate_title), !busy, onSkip)
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(16.dp))
            // The selected index comes from enum order, so the option labels must stay in the same
            // order as StakePlan.entries. The onSelect handler ignores taps while busy and taps on
            // the plan that is already selected.
            BivrSegmentedControl(
                options = listOf(
                    stringResource(R.string.stake_plan_month),
                    stringResource(R.string.stake_plan_demo),
                ),
                selected = StakePlan.entries.indexOf(state.plan),
                onSelect = { if (!busy && StakePlan.entries[it] != state.plan) {
                    BivrHaptics.tick(context); onPlan(StakePlan.entries[it])
                } },
                modifier = Modifier.fillMaxWidth(),
            )

            Spacer(Modifier.height(24.dp))
            FactRow(
                stringResource(R.string.stake_gate_term),
                stringResource(if (isDemo) R.string.stake_term_demo else R.string.stake_term_month),
            )
            FactRow(
                stringResource(R.string.stake_gate_window),
                stringResource(if (isDemo) R.string.stake_window_demo else R.string.stake_window_month),
            )
            // The basis-point rate defaults to 500 without a pool. For example, 500 × 1,000,000 /
            // 10,000 gives a penalty of 50,000 micro units.
            val penalty = ((pool?.penaltyBps ?: 500) * stakeAmount) / 10_000L
            FactRow(stringResource(R.string.stake_gate_miss), "\u2212${gnot(penalty)} GNOT")
            // The pool's active count and staked total are shown only once pool data exists.
            pool?.let {
                FactRow(
                    stringResource(R.string.stake_gate_pool),
                    stringResource(R.string.stake_pool_value, it.active, gnot(it.staked)),
                )
            }

            Spacer(Modifier.height(48.dp))

            // The pick is the number itself, sized to own the sheet.
            Row(verticalAlignment = Alignment.Bottom) {
                // The label shows chosen rather than picked, so the number on screen always stays
                // within the current range.
                Text(
                    text = tenths(chosen),
                    color = BivrPalette.ink,
                    fontSize = 64.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.size(6.dp))
                Text(
                    text = "GNOT",
                    modifier = Modifier.padding(bottom = 10.dp),
                    color = BivrPalette.ink.copy(alpha = 0.5f),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
            }

            // The ruler is hidden while busy and when the range has a single value, for example
            // when the balance leaves nothing above the 1.5 GNOT reserve.
            if (!busy && cap > minTenths) {
                Spacer(Modifier.height(32.dp))
                // Each step is one tenth, so a major tick every 5 marks each half GNOT. Moving the
                // ruler writes only picked, and the clamp above then derives chosen.
                RulerSlider(
                    value = chosen,
                    onValueChange = { picked = it },
                    min = minTenths,
                    max = cap,
                    step = 1,
                    labelEvery = 5,
                    label = ::tenths,
                )
            }

            Spacer(Modifier.height(32.dp))
            // The button is disabled during Loading as well as while busy, so it cannot act before
            // the phase is known.
            BivrHeroButton(
                onClick = {
                    BivrHaptics.onboardingTransition(context)
                    if (canStake) onStake(stakeAmount) else onSetUpWallet()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && state.phase != StakePhase.Loading,
            ) {
                // Only the Joining action swaps in the busy label. Any other busy action keeps the
                // normal text on a disabled button.
                if (state.busy == StakeAction.Joining) {
                    BusyLabel(stringResource(R.string.stake_joining))
                } else {
                    Text(
                        text = if (canStake) {
                            // The call to action repeats the clamped amount, so it always matches
                            // both the big number and the amount sent to onStake.
                            stringResource(R.string.stake_gate_cta, tenths(chosen))
                        } else {
                            networkString(R.string.stake_gate_setup, R.string.stake_gate_setup_mainnet)
                        },
                        color = Color.White,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
            RealMoneyNote(Modifier.padding(top = 12.dp))
            StakeErrorLine(state.error, Modifier.padding(top = 12.dp))

            // The skip link is hidden while busy, in step with the disabled close button and
            // outside-tap dismissal.
            if (!busy) {
                Spacer(Modifier.height(8.dp))
                // Using a remembered interaction source with a null indication makes the skip text
                // clickable without a ripple.
                val interactionSource = remember { MutableInteractionSource() }
                Text(
                    text = stringResource(R.string.stake_gate_skip),
                    modifier = Modifier.clickable(interactionSource, null) {
                        BivrHaptics.rejection(context); onSkip()
                    }.padding(8.dp),
                    color = Color.Gray,
                    fontSize = 14.sp,
                )
            }
        }
    }
}

/** Tenths of a GNOT, printed without a trailing ".0". */
private fun tenths(value: Int): String =
    if (value % 10 == 0) "${value / 10}" else "${value / 10}.${value % 10}"
