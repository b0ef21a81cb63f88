/*
 * Wraps StakeViewModel.quit as a plain no-argument callback, forwarding each call.
 */
package io.evnonix.app

import io.evnonix.app.stake.StakeViewModel

private class QuitAction(private val viewModel: StakeViewModel) : () -> Unit {
    override fun invoke() = viewModel.quit()
}
