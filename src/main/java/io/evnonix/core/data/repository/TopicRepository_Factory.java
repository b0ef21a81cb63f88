/*
 * Produces TopicRepository instances for Dagger from a TopicsRemoteDataSource provider. create
 * wraps the provider, and each get resolves it and hands the result to newInstance, which just
 * calls the constructor.
 */
package io.evnonix.core.data.repository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.evnonix.core.network.supabase.TopicsRemoteDataSource;

public final class TopicRepository_Factory implements Factory<TopicRepository> {
  private final Provider<TopicsRemoteDataSource> remoteProvider;

  private TopicRepository_Factory(Provider<TopicsRemoteDataSource> remoteProvider) {
    this.remoteProvider = remoteProvider;
  }

  @Override
  public TopicRepository get() {
    return newInstance(remoteProvider.get());
  }

  public static TopicRepository_Factory create(Provider<TopicsRemoteDataSource> remoteProvider) {
    return new TopicRepository_Factory(remoteProvider);
  }

  /**
   * Because it is static, the repository can be built from a remote source without a provider.
   */
  public static TopicRepository newInstance(TopicsRemoteDataSource remote) {
    return new TopicRepository(remote);
  }
}
