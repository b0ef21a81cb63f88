/*
 * Brings WalletModule into the Dagger graph by including it, without adding bindings of its own.
 */
package io.evnonix.core.chain;

@dagger.Module(
    includes = WalletModule.class
)
public final class HiltWrapper_WalletModule {
}
