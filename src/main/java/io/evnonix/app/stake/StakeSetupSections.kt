/*
 * Builds the pieces of the staking setup screen as composables. Each one emits its views directly
 * into the caller's layout, and only the address card wraps its content in a container of its own.
 * StakeIntroSection draws the rules and the steps, then fills its last slot with an action the
 * caller chooses: creating a wallet, funding the address, or joining the stake. These actions read
 * a StakeUiState and report taps only through callbacks, so any change to the state is left to the
 * caller. StakeTitle and StakeBody set the heading style and the muted, centered body style that
 * the sections share.
 */
package io.evnonix.app.stake

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.evnonix.app.R
import io.evnonix.core.chain.ChainConfig
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.atoms.BivrTextLink
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.feedback.BivrHaptics

/**
 * Tapping the button calls onRetry directly with no haptic feedback, unlike the create and stake
 * buttons.
 */
@Composable
internal fun StakeOfflineSection(onRetry: () -> Unit) {
    Spacer(Modifier.height(96.dp))
    StakeTitle(stringResource(R.string.stake_offline_title))
    Spacer(Modifier.height(8.dp))
    StakeBody(stringResource(R.string.stake_offline_body))
    Spacer(Modifier.height(32.dp))
    BivrHeroButton(
        text = stringResource(R.string.stake_try_again),
        onClick = onRetry,
        modifier = Modifier.fillMaxWidth(),
    )
}

/**
 * The action slot is composed last, below the steps, so every caller shows the same intro and
 * chooses only the block that follows it.
 */
@Composable
internal fun StakeIntroSection(action: @Composable () -> Unit) {
    Spacer(Modifier.height(8.dp))
    StakeRules()
    Spacer(Modifier.height(32.dp))
    Text(
        stringResource(R.string.stake_how_title),
        color = BivrPalette.ink,
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(16.dp))
    StakeSteps()
    Spacer(Modifier.height(32.dp))
    action()
}

@Composable
internal fun CreateWalletAction(onCreate: () -> Unit) {
    val context = LocalContext.current
    // Haptic feedback runs before onCreate on every tap.
    BivrHeroButton(
        text = networkString(R.string.stake_create_wallet, R.string.stake_create_wallet_mainnet),
        onClick = {
            BivrHaptics.onboardingClick(context)
            onCreate()
        },
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(12.dp))
    StakeBody(networkString(R.string.stake_wallet_note, R.string.stake_wallet_note_mainnet))
}

@Composable
internal fun GetCoinsAction(
    state: StakeUiState,
    onRefresh: () -> Unit,
) {
    val context = LocalContext.current
    val handler = LocalUriHandler.current
    // When there is no address, the function returns before emitting anything, so the card and
    // buttons stay hidden until the state carries one.
    val address = state.address ?: return
    // The amount is the pool's minimum stake, or 1_000_000 when no pool is loaded, plus a fixed
    // 1_500_000. With no pool this gives 2_500_000, which gnot formats for the body text.
    val needed = (state.pool?.minStake ?: 1_000_000L) + GasReserveUgnot
    // This is resolved during composition because stringResource is composable and cannot be
    // called inside the click lambdas that show the toast.
    val copiedMessage = stringResource(R.string.stake_address_copied)
    // Tapping anywhere on the card copies the address, which is the same action as the button
    // below it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(Color.White)
            .clickable { copyAddressAndShowToast(context, address, copiedMessage) }
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            networkString(R.string.stake_coins_title, R.string.stake_coins_title_mainnet),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            color = BivrPalette.ink,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            stringResource(R.string.stake_coins_body_mainnet, gnot(needed)),
            fontSize = 13.sp,
            color = Color.Gray,
            lineHeight = 18.sp,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            address,
            fontSize = 13.sp,
            color = BivrPalette.ink,
            fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            stringResource(R.string.stake_balance, gnot(state.balance)),
            fontSize = 12.sp,
            color = Color.Gray,
        )
    }
    Spacer(Modifier.height(16.dp))
    BivrHeroButton(
        text = networkString(R.string.stake_open_faucet, R.string.stake_copy_address),
        onClick = {
            copyAddressAndShowToast(context, address, copiedMessage)
            // On the test network the button opens the faucet, with the address ready to paste.
            if (ChainConfig.isTestnet) handler.openUri(ChainConfig.FaucetUrl)
        },
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(
            horizontal = 24.dp,
            vertical = 16.dp,
        ),
    )
    Spacer(Modifier.height(8.dp))
    // The link only calls onRefresh, so any new balance has to arrive through a later state.
    BivrTextLink(
        text = stringResource(R.string.stake_got_coins),
        onClick = onRefresh,
    )
    StakeErrorLine(state.error)
}

/**
 * It copies first and then shows a short toast. It takes the message as a parameter because it
 * runs inside click lambdas, outside composition.
 */
private fun copyAddressAndShowToast(context: Context, address: String, message: String) {
    copyAddress(context, address)
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

@Composable
internal fun JoinStakeAction(
    state: StakeUiState,
    onStake: () -> Unit,
) {
    val context = LocalContext.current
    // The button is disabled whenever state.busy is non-null, which blocks repeat stake taps while
    // busy is set.
    BivrHeroButton(
        text = stringResource(R.string.stake_make),
        onClick = {
            BivrHaptics.onboardingClick(context)
            onStake()
        },
        modifier = Modifier.fillMaxWidth(),
        enabled = state.busy == null,
    )
    Spacer(Modifier.height(12.dp))
    StakeBody(stringResource(R.string.stake_balance, gnot(state.balance)))
    RealMoneyNote(Modifier.fillMaxWidth().padding(top = 8.dp))
    StakeErrorLine(state.error)
}

/**
 * Unlike StakeBody, it has no fillMaxWidth, so its centering applies only within the text's own
 * wrapped width.
 */
@Composable
internal fun StakeTitle(text: String) {
    Text(
        text,
        color = BivrPalette.ink,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
    )
}

/**
 * The body fills the width so that its centered text lines up across the whole row. It uses ink at
 * 60 percent alpha for a muted tone.
 */
@Composable
internal fun StakeBody(text: String) {
    Text(
        text,
        color = BivrPalette.ink.copy(alpha = 0.6f),
        fontSize = 14.sp,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
}
