package io.evnonix.core.chain

/** A pool's parameters and running totals. */
data class PoolInfo(
    val plan: StakePlan,
    val lengthSec: Long,
    val cooldownSec: Long,
    val windowSec: Long,
    val minStake: Long,
    val maxStake: Long,
    /** Penalty, in basis points. */
    val penaltyBps: Int,
    /** Floor, in basis points. */
    val floorBps: Int,
    /** Quit fee, in basis points. */
    val quitFeeBps: Int,
    /** Bonus fee, in basis points. */
    val bonusFeeBps: Int,
    val staked: Long,
    val lost: Long,
    val active: Int,
    val finished: Int,
)
