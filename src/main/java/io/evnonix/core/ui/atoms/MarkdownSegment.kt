/*
 * Models the inline-markdown parser's output as a closed set of cases that carry text, so callers
 * can match every span kind exhaustively.
 */
package io.evnonix.core.ui.atoms

/**
 * Inline-markdown segment produced by [parseMarkdownSegments]. Recognised marks:
 *
 *  - `**bold**` → [MarkdownSegment.Bold]
 *  - `__italic__` → [MarkdownSegment.Italic]
 *  - `` `code` `` → [MarkdownSegment.Code]
 *
 * Block elements (headings, bullets, ordered lists) are not interpreted. Anything that
 * doesn't match becomes a [MarkdownSegment.Plain].
 */
sealed interface MarkdownSegment {
    /**
     * Holds the span's content with its delimiters already removed.
     */
    val text: String

    data class Plain(override val text: String) : MarkdownSegment
    data class Bold(override val text: String) : MarkdownSegment
    data class Italic(override val text: String) : MarkdownSegment
    data class Code(override val text: String) : MarkdownSegment
}
