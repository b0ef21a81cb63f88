/*
 * Dagger module that binds Wallet to DeviceWallet, so injecting Wallet yields a DeviceWallet.
 */
package io.evnonix.core.chain

import dagger.Binds
import dagger.Module

@Module
abstract class WalletModule {
    @Binds abstract fun wallet(impl: DeviceWallet): Wallet
}
