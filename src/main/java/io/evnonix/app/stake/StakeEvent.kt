/*
 * Stake action outcomes; Claimed, Sent and Quit carry a Long amount.
 */
package io.evnonix.app.stake

sealed interface StakeEvent {
    data object CheckedIn : StakeEvent

    data class Claimed(val amount: Long) : StakeEvent

    data object Joined : StakeEvent

    data class Sent(val amount: Long) : StakeEvent

    data class Quit(val returned: Long) : StakeEvent
}
