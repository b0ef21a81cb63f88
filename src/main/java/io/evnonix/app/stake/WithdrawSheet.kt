/*
 * Shows a modal for sending funds out: the user types a destination address and an optional
 * amount, and both are checked against StakeUiState before being passed to onSend. Validation is
 * recomputed on every recomposition from the two saveable text fields, with parseGnot turning
 * decimal text into whole ugnot. The sheet never performs the send itself; it raises a local
 * sending flag and watches state.busy and state.error, which the caller must update, to decide
 * when to close. While state.busy is non-null, the inputs, the close icon and outside dismissal
 * are all disabled.
 */
package io.evnonix.app.stake

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.evnonix.app.R
import io.evnonix.core.chain.isGnoAddress
import io.evnonix.core.ui.atoms.BivrHeroButton
import io.evnonix.core.ui.organisms.BivrModalDialog
import io.evnonix.core.ui.tokens.BivrPalette
import io.evnonix.core.ui.tokens.feedback.BivrHaptics

import java.math.BigDecimal

/** Send dialog (BivrModalDialog): separate destination address +
 * amount. Empty amount = send everything. The dialog can't be
 * dismissed while an action is in flight. */
@Composable
fun WithdrawSheet(
    state: StakeUiState,
    onSend: (address: String, amountUgnot: Long?) -> Unit,
    onDismiss: () -> Unit,
) {
    // The context is used only for the haptic feedback fired when Send is tapped.
    val context = LocalContext.current
    // rememberSaveable keeps the typed text, and the sending flag below, across configuration
    // changes, so a rotation mid-send still lets the effect close the dialog.
    var to by rememberSaveable { mutableStateOf("") }
    var amountText by rememberSaveable { mutableStateOf("") }
    /** Set when a send is submitted, so the dialog closes once that
     * send has finished without an error. */
    var sending by rememberSaveable { mutableStateOf(false) }

    // The trimmed address is used for both validation and onSend, so stray whitespace from pasted
    // text does not fail the check, while the field keeps the raw text.
    val trimmedTo = to.trim()
    // Sending to the account's own address counts as invalid.
    val toValid = isGnoAddress(trimmedTo) && trimmedTo != state.address
    // Null for blank or bad input, e.g. "1,5" gives 1500000. Because the amount must stay strictly
    // below the balance, typing the exact balance is flagged, and the whole balance can only be
    // sent by leaving the field blank.
    val amountUgnot = parseGnot(amountText)
    // Amount field semantics: empty = send everything (valid); filled
    // = must parse to a positive amount below the balance.
    val amountOk = amountText.isBlank() || (amountUgnot != null && amountUgnot < state.balance)

    // Close the dialog only after a SUCCESSFUL submit: on failure it
    // stays open with the error shown.
    LaunchedEffect(state.busy, state.error) {
        // The sending guard keeps a busy change caused by another action from closing this sheet;
        // closing happens only once the action finishes, when busy returns to null.
        if (sending && state.busy == null) {
            // Cleared before deciding, so after a failure the next tap starts a fresh wait.
            sending = false
            if (state.error == null) onDismiss()
        }
    }

    // dismissible follows busy so back presses or outside taps cannot close the sheet mid-send.
    BivrModalDialog(
        onDismiss = onDismiss,
        modifier = Modifier.padding(start = 24.dp, top = 12.dp, end = 24.dp, bottom = 24.dp),
        containerColor = BivrPalette.surface,
        dismissEnabled = state.busy == null,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.stake_send_out),
                color = BivrPalette.ink,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // The close icon shares the dismissible rule.
            IconButton(onClick = onDismiss, enabled = state.busy == null) {
                Icon(Icons.Outlined.Close, contentDescription = stringResource(R.string.cd_close), tint = BivrPalette.ink)
            }
        }
        // Shows the current balance as formatted by gnot.
        Text(
            stringResource(R.string.stake_balance, gnot(state.balance)),
            color = Color.Gray,
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(16.dp))
        // Not single-line, so long addresses wrap instead of scrolling out of view.
        OutlinedTextField(
            value = to,
            onValueChange = { to = it },
            label = { Text(stringResource(R.string.stake_send_to)) },
            placeholder = { Text(stringResource(R.string.stake_send_to_hint)) },
            supportingText = if (trimmedTo.isNotEmpty() && !toValid) {
                {
                    // Appears only when something was typed and it is invalid; an empty field
                    // shows no error (null below).
                    Text(
                        stringResource(R.string.stake_address_invalid),
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            } else {
                null
            },
            isError = trimmedTo.isNotEmpty() && !toValid,
            enabled = state.busy == null,
            singleLine = false,
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = BivrPalette.ink,
                unfocusedTextColor = BivrPalette.ink,
                cursorColor = BivrPalette.ink,
                focusedBorderColor = BivrPalette.ink,
                focusedLabelColor = BivrPalette.ink,
            ),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(8.dp))
        // Blank counts as valid here, so the field is never red before input; the decimal keyboard
        // may offer a comma, which parseGnot accepts.
        OutlinedTextField(
            value = amountText,
            onValueChange = { amountText = it },
            label = { Text(stringResource(R.string.stake_amount_label)) },
            placeholder = { Text(stringResource(R.string.stake_amount_hint)) },
            isError = !amountOk,
            enabled = state.busy == null,
            singleLine = true,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Decimal,
            ),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = BivrPalette.ink,
                unfocusedTextColor = BivrPalette.ink,
                cursorColor = BivrPalette.ink,
                focusedBorderColor = BivrPalette.ink,
                focusedLabelColor = BivrPalette.ink,
            ),
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(24.dp))
        // For example, with a balance of 5000000 ugnot, typing "5" gives 5000000, which is not
        // below the balance, so the button stays disabled.
        val canSend = toValid && state.busy == null && amountOk
        BivrHeroButton(
            onClick = {
                BivrHaptics.onboardingTransition(context)
                sending = true
                // A blank amount sends everything; otherwise the
                // parsed amount is sent.
                onSend(trimmedTo, if (amountText.isBlank()) null else amountUgnot)
            },
            enabled = canSend,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The label follows the input: a busy label while sending, the amount as typed when it
            // parses, and the send-all text otherwise, even for unparseable text while the button
            // is disabled.
            when {
                state.busy == StakeAction.Sending -> BusyLabel(stringResource(R.string.stake_sending))
                amountText.isNotBlank() && amountUgnot != null ->
                    Text(
                        stringResource(R.string.stake_send_cta, amountText.trim()),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                else -> Text(
                    stringResource(R.string.stake_send_all),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // The error sits under the button so a failed send stays readable in the still-open
        // dialog.
        StakeErrorLine(state.error, modifier = Modifier.padding(top = 12.dp))
    }
}

/** Parse a GNOT amount string into ugnot (6 decimals, exact;
 * comma accepted as decimal separator). Null on empty, unparseable,
 * non-positive input or input with more than 6 decimals. */
internal fun parseGnot(text: String): Long? {
    // The BigDecimal constructor throws on empty or malformed text. longValueExact throws if a
    // fraction survives the scaling or the value overflows Long: "0.0000001" becomes 0.1 and
    // fails, while "2.5" becomes 2500000. runCatching turns any such throw into null.
    val parsed = runCatching {
        BigDecimal(text.trim().replace(',', '.')).multiply(BigDecimal.valueOf(1_000_000L)).longValueExact()
    }.getOrNull() ?: return null
    // Zero and negative amounts such as "0" or "-1" also give null.
    return parsed.takeIf { it > 0 }
}
