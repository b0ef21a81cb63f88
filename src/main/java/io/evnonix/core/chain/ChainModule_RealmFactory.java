/*
 * Builds a BivrRealm by passing a GnoClient from the injected provider into
 * ChainModule.INSTANCE.realm, holding that provider for as long as the factory lives.
 */
package io.evnonix.core.chain;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChainModule_RealmFactory implements Factory<BivrRealm> {
  private final Provider<GnoClient> clientProvider;

  private ChainModule_RealmFactory(Provider<GnoClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public BivrRealm get() {
    // The client is fetched on every get, so whether realms share one GnoClient depends on the
    // provider supplied to create.
    return realm(clientProvider.get());
  }

  public static ChainModule_RealmFactory create(Provider<GnoClient> clientProvider) {
    return new ChainModule_RealmFactory(clientProvider);
  }

  public static BivrRealm realm(GnoClient client) {
    // A null realm from the module is rejected with an exception here rather than being passed on
    // to dependants.
    return Preconditions.checkNotNullFromProvides(ChainModule.INSTANCE.realm(client));
  }
}
