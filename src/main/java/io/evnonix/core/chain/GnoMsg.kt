package io.evnonix.core.chain

/** Something a wallet can ask the chain to do. */
sealed interface GnoMsg
