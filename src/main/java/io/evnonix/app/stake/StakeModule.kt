/*
 * Dagger binds RealmStakeChain as the StakeChain and PrefsWordBox as the WordBox for injection.
 */
package io.evnonix.app.stake

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Binds the stake layer's ports to their adapters.
 */
@Module
@InstallIn(SingletonComponent::class)
abstract class StakeModule {

    @Binds
    abstract fun chain(impl: RealmStakeChain): StakeChain

    @Binds
    abstract fun box(impl: PrefsWordBox): WordBox
}
