package io.evnonix.core.chain

/**
 * One check-in: when it happened ([at]) and its words.
 */
data class CheckInEntry(val at: Long, val words: List<String>)
