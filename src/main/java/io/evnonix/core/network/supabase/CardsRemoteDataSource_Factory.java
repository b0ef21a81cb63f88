/*
 * Builds CardsRemoteDataSource objects for Dagger: create wraps a SupabaseClient provider, and
 * each get pulls a client and passes it to newInstance, which calls the constructor.
 */
package io.evnonix.core.network.supabase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.jan.supabase.SupabaseClient;

public final class CardsRemoteDataSource_Factory implements Factory<CardsRemoteDataSource> {
  private final Provider<SupabaseClient> clientProvider;

  private CardsRemoteDataSource_Factory(Provider<SupabaseClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public CardsRemoteDataSource get() {
    // The provider is asked on every get, so whether instances share one client depends on that
    // provider's scoping.
    return newInstance(clientProvider.get());
  }

  public static CardsRemoteDataSource_Factory create(Provider<SupabaseClient> clientProvider) {
    return new CardsRemoteDataSource_Factory(clientProvider);
  }

  public static CardsRemoteDataSource newInstance(SupabaseClient client) {
    return new CardsRemoteDataSource(client);
  }
}
