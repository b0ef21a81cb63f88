/*
 * Exposes the GnoClient from ChainModule.INSTANCE.client() as a Dagger factory, and create always
 * returns one shared factory.
 */
package io.evnonix.core.chain;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChainModule_ClientFactory implements Factory<GnoClient> {
  @Override
  public GnoClient get() {
    return client();
  }

  public static ChainModule_ClientFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GnoClient client() {
    // checkNotNullFromProvides throws if the module returns null, so dependants never receive a
    // null client.
    return Preconditions.checkNotNullFromProvides(ChainModule.INSTANCE.client());
  }

  private static final class InstanceHolder {
    static final ChainModule_ClientFactory INSTANCE = new ChainModule_ClientFactory();
  }
}
