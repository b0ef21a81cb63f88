/*
 * Splits a string into plain, bold, italic and code spans in one left-to-right scan. Ordinary
 * characters collect in a buffer, which is emitted as a single Plain segment before each marked
 * span and at the end. Two helpers find the closing delimiter and return the inner text with the
 * index just past it.
 */
@file:JvmName("MarkdownSegmentKt")

package io.evnonix.core.ui.atoms

fun parseMarkdownSegments(source: String): List<MarkdownSegment> {
    val out = mutableListOf<MarkdownSegment>()
    val plain = StringBuilder()
    fun flushPlain() {
        if (plain.isNotEmpty()) {
            out += MarkdownSegment.Plain(plain.toString())
            plain.clear()
        }
    }

    var i = 0
    while (i < source.length) {
        val c = source[i]
        when {
            // Bold: **text**
            source.startsWith("**", i) -> {
                val match = tryExtractDouble(source, i, "**")
                if (match != null) {
                    flushPlain()
                    out += MarkdownSegment.Bold(match.first)
                    i = match.second
                    continue
                }
                // Without a closing marker only one character is consumed, so the next one is
                // checked again on the following pass.
                plain.append(c); i++
            }

            // Italic: __text__
            source.startsWith("__", i) -> {
                val match = tryExtractDouble(source, i, "__")
                if (match != null) {
                    flushPlain()
                    out += MarkdownSegment.Italic(match.first)
                    i = match.second
                    continue
                }
                plain.append(c); i++
            }

            // Inline code: `text`
            c == '`' -> {
                val match = tryExtractSingle(source, i, '`')
                if (match != null) {
                    flushPlain()
                    out += MarkdownSegment.Code(match.first)
                    i = match.second
                    continue
                }
                plain.append(c); i++
            }

            else -> {
                plain.append(c); i++
            }
        }
    }
    // Emits any trailing plain text, and an empty source returns an empty list.
    flushPlain()
    return out
}

/** Extracts a `**…**`- or `__…__`-delimited span starting at index [start]. */
private fun tryExtractDouble(source: String, start: Int, marker: String): Pair<String, Int>? {
    // The search starts after the opening marker, so "****" closes at once and yields an empty
    // span.
    val closeIdx = source.indexOf(marker, start + marker.length)
    if (closeIdx == -1) return null
    return source.substring(start + marker.length, closeIdx) to (closeIdx + marker.length)
}

/** Extracts a span delimited by the single character [marker] starting at index [start]. */
private fun tryExtractSingle(source: String, start: Int, marker: Char): Pair<String, Int>? {
    val closeIdx = source.indexOf(marker, start + 1)
    if (closeIdx == -1) return null
    return source.substring(start + 1, closeIdx) to (closeIdx + 1)
}
