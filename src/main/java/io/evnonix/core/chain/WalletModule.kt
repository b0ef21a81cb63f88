/*
 * Dagger module that binds Wallet to DeviceWallet, so injecting Wallet yields a DeviceWallet.
 */
package io.evnonix.core.chain

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class WalletModule {
    @Binds abstract fun wallet(impl: DeviceWallet): Wallet
}
