/*
 * Brings ChainModule into the Dagger graph by including it, without adding bindings of its own.
 */
package io.evnonix.core.chain;

@dagger.Module(
    includes = ChainModule.class
)
public final class HiltWrapper_ChainModule {
}
