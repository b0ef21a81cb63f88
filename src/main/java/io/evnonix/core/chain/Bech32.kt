/*
 * Encodes bytes as Bech32 text and verifies it. Bytes become 5-bit words, polymod over the
 * expanded prefix and those words yields six checksum words, and every word maps to a CHARSET
 * character.
 */
package io.evnonix.core.chain

/** Bech32 encoding and checksum verification. */
object Bech32 {

  private const val CHARSET = "qpzry9x8gf2tvdw0s3jn54khce6mua7l"

  private val GENERATOR = intArrayOf(0x3b6a57b2, 0x26508e6d, 0x1ea119fa, 0x3d4233dd, 0x2a1462b3)

  /** The Bech32 string for [data] under [prefix] ("g" for Gno), with its 6-character checksum. */
  fun encode(prefix: String, data: ByteArray): String {
    val words = toFiveBits(data)
    val check = checksum(prefix, words)
    val sb = StringBuilder()
    sb.append(prefix).append('1')
    for (word in (words + check)) sb.append(CHARSET[word])
    return sb.toString()
  }

  /** True when [data] uses only the Bech32 alphabet and carries a correct checksum for [prefix]. */
  fun checks(prefix: String, data: String): Boolean {
    val words = data.map { CHARSET.indexOf(it) }
    if (words.any { it < 0 }) return false // not the Bech32 alphabet
    return polymod(expand(prefix) + words) == 1
  }

  /**
   * For example, 'g' (code 103) expands to [3, 0, 7]: its high bits, a zero separator, then its
   * low five bits.
   */
  private fun expand(prefix: String): List<Int> =
    prefix.map { it.code shr 5 } + listOf(0) + prefix.map { it.code and 31 }

  /** Repacks 8-bit bytes into 5-bit words, padding the trailing partial group with zero bits. */
  private fun toFiveBits(data: ByteArray): List<Int> {
    // One 0xFF byte gives [31, 28]. A 20-byte address gives exactly 32 words with no padding,
    // which is 38 characters with the checksum.
    val result = mutableListOf<Int>()
    var acc = 0
    var bits = 0
    for (b in data) {
      acc = (acc shl 8) or (b.toInt() and 0xFF)
      bits += 8
      while (bits >= 5) {
        bits -= 5
        result += (acc shr bits) and 31
      }
    }
    if (bits > 0) result += (acc shl (5 - bits)) and 31
    return result
  }

  private fun polymod(values: List<Int>): Int {
    var chk = 1
    for (v in values) {
      val top = chk ushr 25
      chk = ((chk and 0x1ffffff) shl 5) xor v
      for (i in 0 until 5) if ((top ushr i) and 1 == 1) chk = chk xor GENERATOR[i]
    }
    return chk
  }

  private fun checksum(prefix: String, words: List<Int>): List<Int> {
    val values = expand(prefix) + words + List(6) { 0 }
    // XOR with 1 makes the polymod of a valid string come out as 1, which checks tests for.
    val mod = polymod(values) xor 1
    // Splits the 30-bit value into six 5-bit words, most significant first.
    return List(6) { (mod shr (5 * (5 - it))) and 31 }
  }
}
