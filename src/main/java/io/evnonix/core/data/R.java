package io.evnonix.core.data;

public final class R {
  private R() {}
}
