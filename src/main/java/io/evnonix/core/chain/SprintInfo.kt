/*
 * A read-only snapshot of one staking sprint: its plan, status, amounts, timestamps, check-in
 * counts and log. waitsForClaim is true only for an unclaimed Finished or Eliminated sprint, so
 * Active and Quit sprints never count.
 */
package io.evnonix.core.chain

/**
 * As a data class, equality and copy cover every field, including log, done and record.
 */
data class SprintInfo(
    val plan: StakePlan,
    val status: SprintStatus,
    val claimed: Boolean,
    val stake: Long,
    val left: Long,
    val bonus: Long,
    val claimable: Long,
    val payout: Long,
    val startedAt: Long,
    val endsAt: Long,
    val opensAt: Long,
    val missAt: Long,
    val checkIns: Int,
    val misses: Int,
    val log: List<CheckInEntry>,
    val done: Set<Int> = emptySet(),
    val record: LearnerRecord? = null,
) {
    /** The sprint is over but the stake hasn't been paid out. */
    val waitsForClaim: Boolean
        get() = !claimed &&
            (status == SprintStatus.Finished || status == SprintStatus.Eliminated)
}
