/*
 * Wraps StakeViewModel.claim as a plain no-argument callback, forwarding each call.
 */
package io.evnonix.app

import io.evnonix.app.stake.StakeViewModel

private class ClaimAction(private val viewModel: StakeViewModel) : () -> Unit {
    override fun invoke() = viewModel.claim()
}
