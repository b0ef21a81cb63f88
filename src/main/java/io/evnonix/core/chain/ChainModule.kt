/*
 * Supplies one GnoClient for the mainnet RPC node and one BivrRealm bound to the configured realm
 * path, both shared app-wide.
 */
package io.evnonix.core.chain

import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/** The client and the realm, as singletons. */
@Module
object ChainModule {
    @Provides @Singleton fun client(): GnoClient = GnoClient("https://rpc.gno.land:443", "gnoland-1")

    @Provides @Singleton fun realm(client: GnoClient): BivrRealm = BivrRealm(client, ChainConfig.realmPath)
}
