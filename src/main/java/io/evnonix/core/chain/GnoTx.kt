/*
 * Produces signed transaction bytes in two passes over the same inputs: signDoc renders a JSON
 * document with keys in fixed alphabetical order, the key signs its UTF-8 bytes, and then message,
 * fee, public key and signature are protobuf-encoded with the Proto builder. Both passes take the
 * sender from key.address and amounts from coins, so the signed text and the encoded message carry
 * the same values. Nested messages are built first and embedded as length-delimited bytes.
 */
package io.evnonix.core.chain

import java.io.ByteArrayOutputStream

/**
 * Builds and signs Gno transactions for `vm.m_call` and `bank.MsgSend` messages. The
 * signature is made over the JSON sign document from [signDoc]; the wire bytes wrap the
 * same message in an `Any`. Hand-encoded, no codegen.
 */
object GnoTx {

    /**
     * Signs and encodes the transaction as raw tx bytes.
     */
    fun signed(
        key: GnoKey,
        msg: GnoMsg,
        chainId: String,
        accountNumber: Long,
        sequence: Long,
        gasWanted: Long,
        gasFeeUgnot: Long,
    ): ByteArray {
        // The document is signed as UTF-8, so any change to its text, even key order or spacing,
        // changes the signed bytes.
        val doc = signDoc(key.address, msg, chainId, accountNumber, sequence, gasWanted, gasFeeUgnot)
        val sig = key.sign(doc.toByteArray(Charsets.UTF_8))
        // Gas goes at field 1 as zigzag sint64 and the coin string at field 2; a fee of 1000
        // becomes "1000ugnot", and a zero fee leaves field 2 out.
        val fee = Proto().sint64(1, gasWanted).string(2, coins(gasFeeUgnot))
        // The public key is wrapped in an Any, then paired with the signature as fields 1 and 2 of
        // one signature entry.
        val pubKey = any("/tm.PubKeySecp256k1", Proto().bytes(1, key.publicKey))
        // Tx{ msgs:1, fee:2, signatures:3 }
        return Proto()
            .message(1, any(typeUrl(msg), body(key.address, msg)))
            .message(2, fee)
            .message(3, Proto().message(1, pubKey).bytes(2, sig))
            .toByteArray()
    }

    private fun typeUrl(msg: GnoMsg): String = when (msg) {
        is GnoCall -> "/vm.m_call"
        is GnoTransfer -> "/bank.MsgSend"
    }

    /** The protobuf message body of the type-URL's value. */
    private fun body(from: String, msg: GnoMsg): Proto = when (msg) {
        is GnoCall -> Proto().string(1, from).string(2, coins(msg.sendUgnot))
            .string(4, msg.pkgPath).string(5, msg.func)
            .also { p -> msg.args.forEach { p.bytes(6, it.toByteArray(Charsets.UTF_8)) } }
        is GnoTransfer -> Proto().string(1, from).string(2, msg.to).string(3, coins(msg.ugnot))
    }

    /**
     * JSON sign document the signer signs over: object keys sorted alphabetically,
     * ints as strings. This is the byte-exact representation the signature depends on.
     */
    fun signDoc(
        caller: String,
        msg: GnoMsg,
        chainId: String,
        accountNumber: Long,
        sequence: Long,
        gasWanted: Long,
        gasFeeUgnot: Long,
    ): String {
        // Message fields, alphabetical: @type first.
        val msgJson = when (msg) {
            is GnoCall -> buildString {
                append("{\"@type\":\"/vm.m_call\",")
                // The args key sorts before caller and is written only for a non-empty list; no
                // args means no key rather than an empty array.
                if (msg.args.isNotEmpty()) {
                    append("\"args\":[")
                    msg.args.joinTo(this, ",") { quote(it) }
                    append("],")
                }
                append("\"caller\":").append(quote(caller))
                    .append(",\"func\":").append(quote(msg.func))
                    .append(",\"max_deposit\":\"\"")
                    .append(",\"pkg_path\":").append(quote(msg.pkgPath))
                    .append(",\"send\":").append(quote(coins(msg.sendUgnot)))
                    .append("}")
            }
            is GnoTransfer -> "{\"@type\":\"/bank.MsgSend\"," +
                "\"amount\":" + quote(coins(msg.ugnot)) + "," +
                "\"from_address\":" + quote(caller) + "," +
                "\"to_address\":" + quote(msg.to) + "}"
        }
        // Numbers are written as quoted decimals, so sequence 7 gives "sequence":"7"; memo is
        // always empty.
        return "{\"account_number\":\"" + accountNumber + "\"," +
            "\"chain_id\":" + quote(chainId) + "," +
            "\"fee\":{\"amount\":[{\"amount\":\"" + gasFeeUgnot + "\",\"denom\":\"ugnot\"}]," +
            "\"gas\":\"" + gasWanted + "\"}," +
            "\"memo\":\"\"," +
            "\"msgs\":[" + msgJson + "]," +
            "\"sequence\":\"" + sequence + "\"}"
    }

    /**
     * A zero amount yields an empty string, which Proto.string drops and the JSON writes as "".
     */
    private fun coins(ugnot: Long): String = if (ugnot == 0L) "" else "${ugnot}ugnot"

    /**
     * JSON string escaping: HTML-sensitive characters (<, >, &), U+2028 / U+2029 and
     * control characters are written as \u escapes.
     */
    private fun quote(s: String): String {
        val sb = StringBuilder("\"")
        for (c in s) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\t' -> sb.append("\\t")
                '<', '>', '&' -> sb.append("\\u%04x".format(c.code))
                '\u2028', '\u2029' -> sb.append("\\u%04x".format(c.code))
                else -> if (c.code < 0x20) sb.append("\\u%04x".format(c.code)) else sb.append(c)
            }
        }
        return sb.append('"').toString()
    }

    /** Wraps [value] in an `Any` (type_url at 1, value at 2). */
    private fun any(typeUrl: String, value: Proto): Proto =
        Proto().string(1, typeUrl).message(2, value)

    /** Minimal protobuf builder (sint64, string/bytes, nested messages). */
    private class Proto {
        private val out = ByteArrayOutputStream()

        fun bytes(field: Int, value: ByteArray): Proto {
            // The tag is field shl 3 or wire type 2, e.g. field 6 gives 50, followed by the length
            // and the raw bytes.
            varint((field.toLong() shl 3) or 2L)
            varint(value.size.toLong())
            out.write(value)
            return this
        }

        fun string(field: Int, value: String): Proto =
            if (value.isEmpty()) this else bytes(field, value.toByteArray(Charsets.UTF_8))

        fun message(field: Int, value: Proto): Proto = bytes(field, value.toByteArray())

        fun sint64(field: Int, value: Long): Proto {
            if (value == 0L) return this
            varint(field.toLong() shl 3)
            // Zigzag maps 1 to 2 and -1 to 1 so small negatives stay short; the tag above uses
            // wire type 0.
            varint((value shl 1) xor (value shr 63)) // zigzag
            return this
        }

        fun toByteArray(): ByteArray = out.toByteArray()

        private fun varint(value: Long) {
            var v = value
            // Emits seven bits at a time, low bits first, with 0x80 set on all but the last byte;
            // 300 becomes 0xAC 0x02.
            while (v and 0x7FL.inv() != 0L) {
                out.write(((v and 0x7F) or 0x80).toInt())
                v = v ushr 7
            }
            out.write(v.toInt())
        }
    }
}
