/*
 * Wraps StakeViewModel.withdraw as a two-argument callback, passing the address and optional
 * amount straight through.
 */
package io.evnonix.app

import io.evnonix.app.stake.StakeViewModel

private class WithdrawAction(private val viewModel: StakeViewModel) : (String, Long?) -> Unit {
    override fun invoke(address: String, amount: Long?) = viewModel.withdraw(address, amount)
}
