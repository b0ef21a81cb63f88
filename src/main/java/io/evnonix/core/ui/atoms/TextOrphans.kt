/*
 * Rebuilds a string word by word and decides for each gap whether to keep a normal space or put in
 * a no-break space. The decision uses the private word set and constant declared below.
 */
package io.evnonix.core.ui.atoms

/**
 * Prevents typographic orphans in a finished string.
 *
 * Short function words (pronouns, prepositions, conjunctions, particles) are glued to what follows
 * them. Every space that follows such a word (two letters or fewer, or listed in [ShortWords]), or
 * that sits between the last two words when [bindLastPair] is set, is turned into a no-break space
 * (U+00A0), so the text wraps the bound unit onto one line as a whole.
 *
 * The last pair is bound only when the final word has at most [maxLastWordLen] letters. Blank strings
 * and strings without a space are returned unchanged. Apply at the call-site:
 * `Text(Res.string.key.noOrphans())`.
 */
fun String.noOrphans(bindLastPair: Boolean = true, maxLastWordLen: Int = 12): String {
    // The early return also returns the same instance, so the no-space case allocates nothing.
    if (isBlank() || ' ' !in this) return this
    // Consecutive spaces produce empty words. These have zero letters and so always bind the
    // following gap.
    val words = split(' ')
    return buildString(length) {
        words.forEachIndexed { i, word ->
            append(word)
            if (i == words.lastIndex) return@forEachIndexed
            // Punctuation and digits are stripped before matching, so "it," counts as "it" and
            // "10" counts as a zero-letter word that binds.
            val letters = word.filter { it.isLetter() }.lowercase()
            val afterShort = letters.length <= 2 || letters in ShortWords
            // For "Read the book", "Read" keeps a normal space and "the" binds. The last-pair rule
            // would bind that gap too, because "book" has 4 letters.
            val lastPair = bindLastPair && i == words.lastIndex - 1 &&
                words.last().count { it.isLetter() } <= maxLastWordLen
            append(if (afterShort || lastPair) NBSP else ' ')
        }
    }
}

/**
 * U+00A0 is the standard no-break space, which text layout will not break a line at.
 */
private const val NBSP = '\u00A0'

/**
 * Function / short prose words to bind to the next token (no-break). Words of length ≤2 are bound
 * regardless of this set.
 */
private val ShortWords: Set<String> = setOf(
    // en
    "a", "an", "as", "at", "by", "if", "in", "is", "it", "my", "no", "of", "on", "or", "so", "to", "up", "us", "we",
    "the", "for", "and",
    // es / fr
    "el", "la", "de", "en", "al", "un", "le", "du", "au", "et", "ou", "ni",
    // de
    "im", "am", "zu", "um", "ab", "ob",
    // pl
    "na", "po", "do", "od", "za", "we", "ze",
    // uk
    "а", "і", "й", "та", "чи", "бо", "що", "як", "де", "то", "так", "в", "у", "з", "зі", "із", "зо", "о", "об", "к",
    "ко", "с", "на", "за", "по", "до", "від", "для", "без", "при", "про", "під", "над", "не", "ні", "ж", "же",
    "б", "би", "це", "ще", "аж", "ось", "от", "ну", "хай",
)
