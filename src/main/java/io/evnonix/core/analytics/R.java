package io.evnonix.core.analytics;

public final class R {
  private R() {}
}
