/*
 * Supplies RealmStakeChain instances to Dagger: create keeps the BivrRealm provider, and each get
 * fetches a BivrRealm from it and passes it through newInstance to the RealmStakeChain
 * constructor, with no caching here.
 */
package io.evnonix.app.stake;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.chain.BivrRealm;

public final class RealmStakeChain_Factory implements Factory<RealmStakeChain> {
  private final Provider<BivrRealm> realmProvider;

  private RealmStakeChain_Factory(Provider<BivrRealm> realmProvider) {
    this.realmProvider = realmProvider;
  }

  @Override
  public RealmStakeChain get() {
    return newInstance(realmProvider.get());
  }

  public static RealmStakeChain_Factory create(Provider<BivrRealm> realmProvider) {
    return new RealmStakeChain_Factory(realmProvider);
  }

  public static RealmStakeChain newInstance(BivrRealm realm) {
    return new RealmStakeChain(realm);
  }
}
