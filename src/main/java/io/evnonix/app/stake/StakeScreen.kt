/*
 * Renders the stake screen: a fixed header with a wallet menu, a scrolling body whose view is
 * chosen by the current StakePhase, and, during an active stake, a give-up button pinned over the
 * bottom. StakeScreen holds two local flags that open the quit and withdraw sheets. It also runs
 * two effects: a polling loop that calls refresh on a fixed interval, and a trigger that refreshes
 * and sends a pending lesson when a rebuild window opens. The composables only read StakeUiState
 * and the seconds value from rememberNowSeconds; every chain operation goes out through
 * StakeActions callbacks. StakeTopHeader reports its Send item back through a lambda so the parent
 * owns the withdraw sheet.
 */
package io.evnonix.app.stake

import android.widget.Toast
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.togetherWith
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
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.app.R
import io.evnonix.core.chain.ChainConfig
import io.evnonix.core.chain.StakePlan
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.feedback.BivrHaptics
import kotlinx.coroutines.delay

/** The Stake surface: wallet header plus one view per phase. */
@Composable
fun StakeScreen(state: StakeUiState, actions: StakeActions) {
    // Sheet visibility lives here as remembered state rather than in StakeUiState, so the header
    // and the pinned button can open the sheets without going through actions.
    var showQuit by remember { mutableStateOf(false) }
    var showWithdraw by remember { mutableStateOf(false) }
    // Content is keyed by the phase's class, so a phase swap re-runs the enter
    // animation instead of recycling the old view.
    val phase = state.phase
    // Enter fades in while sliding up from one twelfth of the content height over 300 ms, and exit
    // fades out in 150 ms; for example, content 1200 px tall starts 100 px below its resting
    // place.
    val phaseTransition =
        fadeIn(tween(300)) + slideInVertically(tween(300)) { it / 12 } togetherWith
            fadeOut(tween(150))
    // The bottom inset is measured once and reused both by the scroll spacer and by the pinned
    // button's padding, so neither sits under the system navigation bar.
    val navBarHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Each change of now recomposes the screen, which recomputes windowOpen and feeds the active
    // section a fresh time.
    val now by rememberNowSeconds()
    val sprint = state.sprint

    // Poll on a calm interval so the view converges to the chain without the
    // user hammering Refresh. Demo cadence is tighter.
    val demo = sprint?.plan == StakePlan.Demo
    // Keyed on demo, so a plan change cancels the loop and restarts it with the other delay; the
    // first refresh comes only after one full delay, and a null sprint counts as not demo (45 s).
    LaunchedEffect(demo) {
        while (true) {
            delay(if (demo) 10_000L else 45_000L)
            actions.refresh()
        }
    }
    // When a rebuild window opens, refresh and send any pending lesson.
    val windowOpen = (phase as? StakePhase.Active)?.sprint?.let { windowOpen(it, now) } ?: false
    // Keyed on the boolean, so the effect acts only when windowOpen becomes true, including on
    // first composition if it is already true; a change back to false relaunches the effect, which
    // then does nothing.
    LaunchedEffect(windowOpen) {
        if (windowOpen) {
            actions.refresh()
            actions.sendPendingLesson()
        }
    }

    // A Box is used so the pinned give-up button can overlay the scrolling column instead of
    // taking space from it.
    Box(
        modifier =
            Modifier
                .fillMaxSize()
                .background(BivrPalette.surface)
                .statusBarsPadding(),
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            StakeTopHeader(state, actions) { showWithdraw = true }
            // weight(1f) gives the scrolling column all the height left under the header, which
            // verticalScroll needs as a bounded viewport.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.height(16.dp))
                // Because the key is the class, a new Active value with a different sprint updates
                // the current view in place with no transition.
                AnimatedContent(
                    targetState = phase,
                    transitionSpec = { phaseTransition },
                    label = "stakePhase",
                    contentKey = { it::class },
                ) { animated ->
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The branch reads animated rather than phase, so an outgoing view keeps
                        // drawing its own phase while it fades out.
                        when (animated) {
                            StakePhase.Loading -> {
                                StakeLoadingBox()
                            }

                            StakePhase.Offline -> {
                                StakeOfflineSection(actions.refresh)
                            }

                            StakePhase.NoWallet -> {
                                StakeIntroSection { CreateWalletAction(actions.createWallet) }
                            }

                            StakePhase.NeedsCoins -> {
                                StakeIntroSection { GetCoinsAction(state, actions.refresh) }
                            }

                            StakePhase.Joinable -> {
                                StakeIntroSection { JoinStakeAction(state, actions.stake) }
                            }

                            is StakePhase.Active -> {
                                // The sprint comes from the animated phase, not from state.sprint,
                                // keeping the view consistent with the phase it was built for.
                                StakeActiveSection(state, animated.sprint, now, actions)
                            }

                            is StakePhase.Claimable -> {
                                StakeClaimableSection(state, animated.sprint, actions.claim)
                            }
                        }
                    }
                }
                // Under an active stake the extra 112 dp leaves room for the overlaid give-up
                // button, so the last content can scroll clear of it; with a 48 dp navigation bar
                // the spacer is 160 dp, otherwise 72 dp.
                Spacer(
                    Modifier.height(
                        navBarHeight + if (phase is StakePhase.Active) 112.dp else 24.dp,
                    ),
                )
            }
        }

        // During an active stake, give-up is pinned to the bottom; the quit
        // sheet still confirms the costly tap.
        if (phase is StakePhase.Active) {
            // The gradient runs from transparent to the surface colour, so scrolled content fades
            // out under the button rather than cutting off sharply.
            Box(
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            listOf(Color.Transparent, BivrPalette.surface, BivrPalette.surface),
                        ),
                    )
                    .padding(horizontal = 24.dp)
                    .padding(top = 24.dp, bottom = navBarHeight + 24.dp),
            ) {
                val context = LocalContext.current
                // The label shows the quit fee computed from the current pool. The tap plays an
                // error haptic and only opens the confirmation sheet, and the button is disabled
                // while any busy action is set.
                BivrHeroButton(
                    text = stringResource(R.string.stake_give_up, gnot(quitFee(phase.sprint, state.pool))),
                    onClick = {
                        BivrHaptics.error(context)
                        showQuit = true
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.busy == null,
                    containerColor = StakeRed,
                    contentColor = Color.White,
                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
                )
            }
        }
    }

    // The withdraw sheet is opened from the header menu's Send item.
    if (showWithdraw) {
        // The withdraw sheet does not depend on the phase; it stays open across phase changes
        // until dismissed.
        WithdrawSheet(
            state = state,
            onSend = actions.withdraw,
            onDismiss = { showWithdraw = false },
        )
    }

    // The sheet also requires an Active phase because it needs that phase's sprint. onConfirm clears
    // the flag before calling quit, so the sheet closes even while the quit runs.
    if (showQuit && phase is StakePhase.Active) {
        QuitSheet(
            sprint = phase.sprint,
            fee = quitFee(phase.sprint, state.pool),
            busy = state.busy != null,
            onConfirm = {
                showQuit = false
                actions.quit()
            },
            onDismiss = { showQuit = false },
        )
    }
}

/**
 * The persistent Stake header: Close on the left, the title, and a dropdown
 * menu on the right. Once a wallet exists the menu shows the address/balance
 * item (tap to copy) and, with a positive balance, Send GNOT, which opens the
 * withdraw sheet. The block explorer and Refresh are always there.
 */
@Composable
private fun StakeTopHeader(
    state: StakeUiState,
    actions: StakeActions,
    onSend: () -> Unit,
) {
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    var menuOpen by remember { mutableStateOf(false) }
    // The toast text is resolved during composition because stringResource cannot be called from
    // inside the onClick lambda.
    val copiedToast = stringResource(R.string.stake_address_copied)

    // SpaceBetween pushes Close to the left edge, the menu to the right, and the title between
    // them.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = actions.close) {
            Icon(Icons.Default.Close, contentDescription = null)
        }
        Text(
            text = stringResource(R.string.stake_title),
            color = BivrPalette.ink,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Box {
            // A tick haptic confirms the menu tap before the dropdown expands.
            IconButton(onClick = { BivrHaptics.tick(context); menuOpen = true }) {
                Icon(Icons.Default.MoreVert, contentDescription = null)
            }
            DropdownMenu(
                expanded = menuOpen,
                onDismissRequest = { menuOpen = false },
                modifier = Modifier.background(Color.White),
            ) {
                // Balance + copy at the top, shown only once a wallet exists.
                val address = state.address
                // Without an address there is nothing to copy or send from, so both the balance
                // row and the Send item are left out.
                if (address != null) {
                    DropdownMenuItem(
                        text = {
                            Column(horizontalAlignment = Alignment.Start) {
                                Text(
                                    text = shortAddress(address),
                                    color = Color.Gray,
                                    fontSize = 12.sp,
                                )
                                Text(
                                    text = "${gnot(state.balance)} GNOT",
                                    color = BivrPalette.ink,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                            }
                        },
                        onClick = {
                            copyAddress(context, address)
                            Toast.makeText(context, copiedToast, Toast.LENGTH_SHORT).show()
                            menuOpen = false
                        },
                    )
                    HorizontalDivider(Modifier.padding(horizontal = 8.dp))
                    // Send only once there's a balance.
                    if (state.balance > 0) {
                        // Send is offered only for a strictly positive balance; it closes the menu
                        // first, then lets the parent open the withdraw sheet.
                        DropdownMenuItem(
                            text = { MenuLabel(stringResource(R.string.stake_action_send_gnot)) },
                            onClick = {
                                menuOpen = false
                                onSend()
                            },
                        )
                    }
                }

                // Block explorer.
                DropdownMenuItem(
                    text = { MenuLabel(stringResource(R.string.stake_action_explorer)) },
                    onClick = {
                        menuOpen = false
                        uriHandler.openUri(ChainConfig.realmUrl(state.sprint?.let { address }))
                    },
                )
                // The explorer item above passes the address to realmUrl only when a sprint exists
                // and passes null otherwise; Refresh, like every item here, closes the menu before
                // acting.
                DropdownMenuItem(
                    text = { MenuLabel(stringResource(R.string.stake_action_refresh)) },
                    onClick = { menuOpen = false; actions.refresh() },
                )
            }
        }
    }
}

/** The menu row label: opaque ink, semibold. */
@Composable
private fun MenuLabel(text: String) {
    Text(text = text, color = BivrPalette.ink, fontWeight = FontWeight.SemiBold)
}

/**
 * The 160 dp vertical padding gives the spinner a tall placeholder, so the body does not collapse
 * to a sliver while the phase is loading.
 */
@Composable
private fun StakeLoadingBox() {
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = 160.dp),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator(color = BivrPalette.ink, strokeWidth = 3.dp)
    }
}
