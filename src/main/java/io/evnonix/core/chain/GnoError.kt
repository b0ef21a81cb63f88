/*
 * Typed failures for chain work: a rejection that carries the chain's reason, a node that could
 * not be reached, or too little GNOT.
 */
package io.evnonix.core.chain

sealed class GnoError(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /** The message was rejected, for [reason]. */
    class Rejected(val reason: String) : GnoError(reason)

    /** The node could not be reached. */
    class Network(cause: Throwable? = null) : GnoError("the network did not answer", cause)

    /** There is not enough GNOT in the wallet to send this. */
    class NotEnoughCoins : GnoError("not enough GNOT")
}
