package io.evnonix.core.chain

/** Plain GNOT, in ugnot, to an address. */
data class GnoTransfer(val to: String, val ugnot: Long) : GnoMsg
