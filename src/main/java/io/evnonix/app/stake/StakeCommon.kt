/*
 * Shared Compose helpers for the stake screens: a seconds clock, an animated amount label, error
 * and risk-note text, a busy label and clipboard copying. StakeErrorLine passes a StakeError to
 * stakeErrorText, which maps each case to a string resource.
 */
package io.evnonix.app.stake

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.evnonix.app.R
import io.evnonix.core.ui.tokens.BivrPalette

import kotlinx.coroutines.delay

import kotlin.math.abs

/** The current time in whole seconds, updated on each second boundary. */
@Composable
internal fun rememberNowSeconds(): State<Long> = produceState(
    initialValue = System.currentTimeMillis() / 1000,
) {
    // Wake on each true second boundary rather than drifting with the loop.
    while (true) {
        // Sleeps only for the rest of the current second. At 12_345_678 ms the remainder is 678,
        // so it waits 322 ms and the next read gives 12_346.
        delay(1000 - System.currentTimeMillis() % 1000)
        value = System.currentTimeMillis() / 1000
    }
}

@Composable
internal fun animatedGnot(target: Long): String {
    // Float has only 24 bits of precision, so large Long amounts can't all be held exactly. The
    // 700 ms tween eases toward the target, and the snap below makes the settled value exact.
    val animated by animateFloatAsState(
        targetValue = target.toFloat(),
        animationSpec = tween(durationMillis = 700),
        label = "gnot",
    )
    // Within 1000 of the target, show the exact value instead of the animated one.
    return gnot(if (abs(animated - target) < 1_000f) target else animated.toLong())
}

/** Picks the string for the current network; this build resolves to the mainnet one. */
@Composable
internal fun networkString(testnet: Int, mainnet: Int): String = stringResource(mainnet)

/**
 * A small note, centred, in ink at half opacity, showing the stake_risk_note string.
 */
@Composable
internal fun RealMoneyNote(modifier: Modifier = Modifier) {
    Text(
        stringResource(R.string.stake_risk_note),
        modifier = modifier,
        color = BivrPalette.ink.copy(alpha = 0.5f),
        fontSize = 12.sp,
        textAlign = TextAlign.Center,
    )
}

/**
 * The when covers every case of the sealed StakeError, so a new case won't compile here until it
 * gets a string. Refused formats its reason into the resource.
 */
@Composable
internal fun stakeErrorText(error: StakeError): String = when (error) {
    StakeError.Network -> stringResource(R.string.stake_error_network)
    StakeError.NotEnoughCoins -> networkString(
        R.string.stake_error_coins,
        R.string.stake_error_coins_mainnet,
    )
    is StakeError.Refused -> stringResource(R.string.stake_error_refused, error.reason)
}

@Composable
internal fun StakeErrorLine(error: StakeError?, modifier: Modifier = Modifier) {
    // A null error renders nothing, so callers can place this line without checking first.
    if (error == null) return
    androidx.compose.material3.Text(
        stakeErrorText(error),
        modifier = modifier,
        color = StakeRed,
        fontSize = 13.sp,
        textAlign = androidx.compose.ui.text.style.TextAlign.Center,
    )
}

/** A small spinner followed by a bold label. */
@Composable
internal fun BusyLabel(text: String, color: Color = Color.White) {
    // Emits the spinner, spacer and text with no Row around them, so the caller's layout scope
    // decides how they line up.
    CircularProgressIndicator(
        modifier = Modifier.size(18.dp),
        color = color,
        strokeWidth = 2.dp,
    )
    Spacer(Modifier.size(12.dp))
    Text(text, color = color, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

/**
 * Puts the address on the clipboard as plain text labelled gno address, replacing whatever clip
 * was there.
 */
internal fun copyAddress(context: android.content.Context, address: String) {
    val clipboard = context.getSystemService(android.content.Context.CLIPBOARD_SERVICE)
        as android.content.ClipboardManager
    clipboard.setPrimaryClip(android.content.ClipData.newPlainText("gno address", address))
}
