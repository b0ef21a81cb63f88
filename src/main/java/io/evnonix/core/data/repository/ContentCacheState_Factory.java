/*
 * Creates ContentCacheState for Dagger from a Context provider: create stores the provider, and
 * each get fetches a Context and builds a new instance through newInstance.
 */
package io.evnonix.core.data.repository;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ContentCacheState_Factory implements Factory<ContentCacheState> {
  private final Provider<Context> contextProvider;

  private ContentCacheState_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContentCacheState get() {
    return newInstance(contextProvider.get());
  }

  public static ContentCacheState_Factory create(Provider<Context> contextProvider) {
    return new ContentCacheState_Factory(contextProvider);
  }

  /**
   * Callers that already hold a Context can use this directly and skip the provider.
   */
  public static ContentCacheState newInstance(Context context) {
    return new ContentCacheState(context);
  }
}
