/*
 * Holds everything the stake screen renders, and derives the current sprint, its pool and whether
 * to offer staking from the phase, plan and pool list.
 */
package io.evnonix.app.stake

import io.evnonix.core.chain.PoolInfo
import io.evnonix.core.chain.SprintInfo
import io.evnonix.core.chain.StakePlan

/**
 * The defaults describe the screen before any load: Loading phase, month plan, three words needed.
 */
data class StakeUiState(
    val phase: StakePhase = StakePhase.Loading,
    val address: String? = null,
    val balance: Long = 0,
    /** The plan picked for the next sprint. */
    val plan: StakePlan = StakePlan.Month,
    val pools: List<PoolInfo> = emptyList(),
    /** Words collected so far. */
    val collected: Int = 0,
    val wordsNeeded: Int = 3,
    /** A refresh is in flight. */
    val loading: Boolean = false,
    val busy: StakeAction? = null,
    val error: StakeError? = null,
    val gateSkipped: Boolean = false,
    val result: SprintResult? = null,
) {
    /**
     * Only the Active and Claimable phases carry a sprint; every other phase yields null.
     */
    val sprint: SprintInfo? get() = when (val p = phase) {
        is StakePhase.Active -> p.sprint
        is StakePhase.Claimable -> p.sprint
        else -> null
    }

    /** The pool for the current sprint's plan, or for the selected plan when
     *  there is no sprint. */
    val pool: PoolInfo? get() = (sprint?.plan ?: plan).let { p -> pools.firstOrNull { it.plan == p } }

    /** Whether the stake offer is shown: not skipped and no sprint running. */
    val offersStake: Boolean get() = !gateSkipped && when (phase) {
        // Only phases without a sprint offer staking; Loading and Offline never do.
        StakePhase.NoWallet, StakePhase.NeedsCoins, StakePhase.Joinable -> true
        else -> false
    }
}
