package io.evnonix.app.stake

/**
 * Five constants, one per staking operation; declaration order fixes their
 * ordinals.
 */
enum class StakeAction {
    Joining, CheckingIn, Quitting, Claiming, Sending
}
