package io.evnonix.app.stake

/**
 * Five module-internal constants, one per staking operation; declaration order fixes their
 * ordinals.
 */
internal enum class StakeAction {
    Joining, CheckingIn, Quitting, Claiming, Sending
}
