/*
 * Lists the mutually exclusive states of the stake screen, two of which carry the sprint they
 * concern.
 */
package io.evnonix.app.stake

import io.evnonix.core.chain.SprintInfo

/**
 * What the stake screen has to show; [stakePhase] decides which.
 */
sealed interface StakePhase {
    /** Default phase before anything is known. */
    data object Loading : StakePhase
    data object NoWallet : StakePhase
    data object Offline : StakePhase
    data object NeedsCoins : StakePhase
    data object Joinable : StakePhase
    /**
     * A sprint whose status is Active; stakePhase picks this over Claimable.
     */
    data class Active(val sprint: SprintInfo) : StakePhase
    /** The sprint is waiting for its claim. */
    data class Claimable(val sprint: SprintInfo) : StakePhase
}
