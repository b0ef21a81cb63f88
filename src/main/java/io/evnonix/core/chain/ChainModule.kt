/*
 * Supplies one GnoClient for the mainnet RPC node and one BivrRealm bound to the configured realm
 * path, both shared app-wide.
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
    @Provides @Singleton fun client(): GnoClient = GnoClient("https://rpc.gno.land:443", "gnoland-1")

    @Provides @Singleton fun realm(client: GnoClient): BivrRealm = BivrRealm(client, ChainConfig.realmPath)
}
