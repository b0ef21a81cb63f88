/*
 * Supplies one GnoClient for the RPC node and chain id set in the app's BuildConfig and one
 * BivrRealm bound to the configured realm path, both shared app-wide.
 */
package io.evnonix.core.chain

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.Provides
import javax.inject.Singleton

/** The client and the realm, as singletons. */
@Module
@InstallIn(SingletonComponent::class)
object ChainModule {
    @Provides @Singleton fun client(): GnoClient = GnoClient(io.evnonix.app.BuildConfig.GNO_RPC_URL, io.evnonix.app.BuildConfig.GNO_CHAIN_ID)

    @Provides @Singleton fun realm(client: GnoClient): BivrRealm = BivrRealm(client, ChainConfig.realmPath)
}
