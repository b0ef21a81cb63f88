/*
 * A closed set of check-in results, so an exhaustive `when` must handle sent, waiting, shortfall,
 * unstaked and failure.
 */
package io.evnonix.app.stake

sealed interface CheckInOutcome {
    data class Sent(val words: Int) : CheckInOutcome

    data class Waiting(val opensAt: Long) : CheckInOutcome

    data class NeedMore(val have: Int, val need: Int) : CheckInOutcome

    data object NotStaked : CheckInOutcome

    data class Failed(val error: Throwable) : CheckInOutcome
}
