package io.evnonix.app.stake

/**
 * Callbacks for the staking actions, bundled in one object. Each defaults to a no-op.
 */
data class StakeActions(
    val createWallet: () -> Unit = {},
    val refresh: () -> Unit = {},
    val stake: () -> Unit = {},
    val learn: () -> Unit = {},
    val checkIn: () -> Unit = {},
    val sendPendingLesson: () -> Unit = {},
    val quit: () -> Unit = {},
    val claim: () -> Unit = {},
    val withdraw: (to: String, amountUgnot: Long?) -> Unit = { _, _ -> },
    val close: () -> Unit = {},
)
