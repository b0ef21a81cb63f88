/*
 * Turns chain data into what the stake screen shows: the phase, a progress strip built from
 * timestamps, and costs and bonus from the pool's rates in basis points out of 10,000, with fixed
 * fallbacks when no pool is known.
 */
@file:JvmName("StakePhaseKt")

package io.evnonix.app.stake

import io.evnonix.core.chain.PoolInfo
import io.evnonix.core.chain.SprintInfo
import io.evnonix.core.chain.SprintStatus
import io.evnonix.core.chain.StakePlan

/** Held back on top of the minimum stake before a new sprint can be joined. */
const val GasReserveUgnot = 1_500_000L

/**
 * The first match wins, so an active sprint beats a claimable one and coins are checked only when
 * there is neither; e.g. a minStake of 10,000,000 needs a balance of 11,500,000 to be Joinable.
 */
internal fun stakePhase(
    hasWallet: Boolean,
    balance: Long,
    sprint: SprintInfo?,
    minStake: Long,
): StakePhase = when {
    !hasWallet -> StakePhase.NoWallet
    sprint?.status == SprintStatus.Active -> StakePhase.Active(sprint)
    sprint != null && sprint.waitsForClaim -> StakePhase.Claimable(sprint)
    balance < minStake + GasReserveUgnot -> StakePhase.NeedsCoins
    else -> StakePhase.Joinable
}

/** Seconds in one cadence unit: a minute for demo sprints, a day otherwise. */
internal val StakePlan.unitSeconds: Long
    get() = if (this == StakePlan.Demo) 60L else 86_400L

/**
 * The sprint strip, rebuilt from the sprint's start, end and the wall clock.
 * The current unit is 1-based and clamped to the sprint's length.
 */
internal fun sprintStrip(sprint: SprintInfo, nowSec: Long): SprintStrip {
    val unit = sprint.plan.unitSeconds
    // At least one, so a span shorter than one unit still yields a slot.
    val total = ((sprint.endsAt - sprint.startedAt) / unit).toInt().coerceAtLeast(1)
    // Clamped so a clock before the start or after the end lands on the first or last slot.
    val current = (((nowSec - sprint.startedAt) / unit).toInt()).coerceIn(0, total - 1) + 1
    return SprintStrip(total, current, sprint.done)
}

/** What a miss costs: the pool's penalty share of the stake, never more than
 *  what is left. Falls back to 500 bps when the pool is unknown. */
internal fun missCost(sprint: SprintInfo, pool: PoolInfo?): Long =
    minOf(sprint.stake * (pool?.penaltyBps ?: 500) / 10_000L, sprint.left)

/** What quitting costs: the pool's quit fee off what is left. */
internal fun quitFee(sprint: SprintInfo, pool: PoolInfo?): Long =
    sprint.left * (pool?.quitFeeBps ?: 1500) / 10_000L

/** The bonus after the pool's bonus fee. */
internal fun netBonus(bonus: Long, pool: PoolInfo?): Long =
    bonus - bonus * (pool?.bonusFeeBps ?: 1500) / 10_000L

/** Whether [nowSec] falls inside the window of a live sprint. */
internal fun windowOpen(sprint: SprintInfo, nowSec: Long): Boolean = with(sprint) {
    status == SprintStatus.Active && opensAt <= nowSec && nowSec < endsAt
}
