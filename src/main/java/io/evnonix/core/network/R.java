package io.evnonix.core.network;

public final class R {
    private R() {
    }
}
