@file:JvmName("Bech32Kt")

package io.evnonix.core.chain

/**
 * True for a Gno address: "g1" + a 38-character body with a valid Bech32 checksum under "g".
 */
fun isGnoAddress(text: String): Boolean =
  text.startsWith("g1") && text.length == 40 && Bech32.checks("g", text.drop(2))
