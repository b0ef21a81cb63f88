/*
 * Failures a stake action reports; Refused carries its reason for display.
 */
package io.evnonix.app.stake

sealed interface StakeError {
    data object Network : StakeError
    data object NotEnoughCoins : StakeError
    data class Refused(val reason: String) : StakeError
}
