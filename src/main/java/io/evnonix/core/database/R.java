package io.evnonix.core.database;

public final class R {
  private R() {
  }
}
