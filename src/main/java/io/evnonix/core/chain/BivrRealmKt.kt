/*
 * Defines the word limit for a check-in and reduces a learner's term to a check-in word.
 */
@file:JvmName("BivrRealmKt")

package io.evnonix.core.chain

/** The most words a check-in may carry. */
const val MaxCheckInWords = 12

/**
 * The learner's term reduced to a check-in word: letters, digits, '-' and '\'' kept, anything
 * else turned into single spaces, at most 32 characters, trimmed. Null when no letter or digit
 * remains.
 */
fun toCheckInWord(word: String): String? {
  // For example, "Don’t stop!" becomes "Don't stop", while "!!!" reduces to an empty string and
  // yields null.
  val checkInWord = word.replace('’', '\'')
    .map { if (it.isLetterOrDigit() || it == '-' || it == '\'') it else ' ' }
    .joinToString("")
    .split(' ')
    .filter { it.isNotEmpty() }
    .joinToString(" ")
    .take(32)
    .trim()
  return checkInWord.takeIf { w -> w.any(Char::isLetterOrDigit) }
}
