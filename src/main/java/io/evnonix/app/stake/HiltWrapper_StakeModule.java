/*
 * Empty Dagger module whose only effect is including StakeModule's bindings.
 */
package io.evnonix.app.stake;

@dagger.Module(
    includes = StakeModule.class
)
public final class HiltWrapper_StakeModule {
}
