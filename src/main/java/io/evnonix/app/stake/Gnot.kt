/*
 * Pure helpers turn ugnot amounts, long addresses and second counts into short display strings,
 * and they share no state.
 */
package io.evnonix.app.stake

import java.math.BigDecimal
import java.math.RoundingMode

/** Formats ugnot (micro-GNOT) as GNOT, cut to 2 places, or up to 6 places for amounts under 0.01. */
fun gnot(ugnot: Long): String {
    // Dividing by a power of ten always ends, so this exact divide never throws.
    val gnot = BigDecimal.valueOf(ugnot).divide(BigDecimal.valueOf(1_000_000))
    // Non-zero amounts under 0.01 keep 6 places with trailing zeros stripped; the rest keep 2.
    val exact = gnot.signum() != 0 && gnot.abs() < BigDecimal("0.01")
    // DOWN truncates toward zero: 1_239_999 ugnot gives 1.23, and 4_560 gives 0.00456.
    val scaled = gnot.setScale(if (exact) 6 else 2, RoundingMode.DOWN)
    return (if (exact) scaled.stripTrailingZeros() else scaled).toPlainString()
}

/** Shortens an address longer than 12 characters to its first 6 and last 4 characters. */
fun shortAddress(address: String): String {
    if (address.length <= 12) return address
    return address.take(6) + "…" + address.takeLast(4)
}

/** `Nd Hh` from two days up, zero-padded `HH:MM:SS` from an hour up, otherwise `MM:SS`. */
fun countdown(seconds: Long): String {
    val s = seconds.coerceAtLeast(0)
    val days = s / 86_400

    // 190_000 seconds gives 2d 4h, while anything under two days prints hours up to 47.
    if (days >= 2) return "${days}d ${(s % 86_400) / 3_600}h"

    return if (s >= 3_600) "%02d:%02d:%02d".format(s / 3_600, (s % 3_600) / 60, s % 60)
    else "%02d:%02d".format((s % 3_600) / 60, s % 60)
}
