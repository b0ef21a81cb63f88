/*
 * Wraps StakeViewModel.checkInNow as a plain no-argument callback, forwarding each call.
 */
package io.evnonix.app

import io.evnonix.app.stake.StakeViewModel

private class CheckInNowAction(private val viewModel: StakeViewModel) : () -> Unit {
    override fun invoke() = viewModel.checkInNow()
}
