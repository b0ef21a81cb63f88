/*
 * Creates a DeviceWallet from an Android Context, asking the stored contextProvider for that
 * Context only when get is called.
 */
package io.evnonix.core.chain;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeviceWallet_Factory implements Factory<DeviceWallet> {
  private final Provider<Context> contextProvider;

  private DeviceWallet_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceWallet get() {
    // A new wallet is built on each call, so any sharing must come from the scope that wraps this
    // factory.
    return newInstance(contextProvider.get());
  }

  public static DeviceWallet_Factory create(Provider<Context> contextProvider) {
    return new DeviceWallet_Factory(contextProvider);
  }

  public static DeviceWallet newInstance(Context context) {
    return new DeviceWallet(context);
  }
}
