/*
 * Decodes a protobuf simulation result by hand: fields walks one level of tag/value pairs, and
 * parse descends into nested payloads to read gas (field 3), error type (1, then 1, then 1) and
 * log (1, then 4), otherwise keeping zero, null and empty defaults.
 */
package io.evnonix.core.chain

/**
 * Dry-run result of a transaction, decoded by hand from its protobuf bytes: gas used,
 * the error type if the run failed, and the log.
 */
data class Simulation(val gasUsed: Long, val errorType: String?, val log: String) {
    companion object {
        fun parse(bytes: ByteArray): Simulation {
            var gasUsed = 0L
            var errorType: String? = null
            var log = ""
            fields(bytes) { num, v, sub ->
                if (num == 3) gasUsed = (v ushr 1) xor -(v and 1) // zigzag
                if (num == 1 && sub != null) fields(sub) { resultField, _, resultBytes ->
                    if (resultField == 1 && resultBytes != null) { // nested error; its field 1 is the type
                        var type = ""
                        fields(resultBytes) { errorField, _, errorBytes -> if (errorField == 1 && errorBytes != null) type = String(errorBytes) }
                        // Set whenever the nested error is present, even with no type field, which
                        // leaves an empty string.
                        errorType = type
                    }
                    if (resultField == 4 && resultBytes != null) log = String(resultBytes)
                }
            }
            return Simulation(gasUsed, errorType, log)
        }

        /** Walks the top-level fields: varints are passed as values, length-delimited ones as bytes. */
        private fun fields(bytes: ByteArray, each: (Int, Long, ByteArray?) -> Unit) {
            var i = 0
            fun readVarint(): Long { var x = 0L; var s = 0; while (i < bytes.size) { val b = bytes[i++]; x = x or ((b.toInt() and 0x7f).toLong() shl s); if (b.toInt() and 0x80 == 0) break; s += 7 }; return x }
            while (i < bytes.size) {
                val key = readVarint().toInt(); val field = key ushr 3
                // Any wire type other than varint or length-delimited ends the walk.
                when (key and 7) {
                    0 -> each(field, readVarint(), null)
                    // The length is clamped to the bytes left, so a truncated payload yields a
                    // shorter slice.
                    2 -> { val len = readVarint().toInt().coerceIn(0, bytes.size - i); each(field, 0, bytes.copyOfRange(i, i + len)); i += len }
                    else -> return
                }
            }
        }
    }
}
