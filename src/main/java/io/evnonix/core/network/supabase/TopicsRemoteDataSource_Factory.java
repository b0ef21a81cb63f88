/*
 * Builds TopicsRemoteDataSource objects for Dagger: create stores a SupabaseClient provider, and
 * each get call takes a client from it and hands it to newInstance, which invokes the constructor
 * directly.
 */
package io.evnonix.core.network.supabase;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.jan.supabase.SupabaseClient;

public final class TopicsRemoteDataSource_Factory implements Factory<TopicsRemoteDataSource> {
  private final Provider<SupabaseClient> clientProvider;

  private TopicsRemoteDataSource_Factory(Provider<SupabaseClient> clientProvider) {
    this.clientProvider = clientProvider;
  }

  @Override
  public TopicsRemoteDataSource get() {
    // A fresh get per call means this factory keeps no instance of its own; any reuse comes from
    // the provider.
    return newInstance(clientProvider.get());
  }

  public static TopicsRemoteDataSource_Factory create(Provider<SupabaseClient> clientProvider) {
    return new TopicsRemoteDataSource_Factory(clientProvider);
  }

  public static TopicsRemoteDataSource newInstance(SupabaseClient client) {
    return new TopicsRemoteDataSource(client);
  }
}
