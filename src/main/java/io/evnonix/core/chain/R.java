package io.evnonix.core.chain;

public final class R {
  private R() {}
}
