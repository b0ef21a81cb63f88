/*
 * Immutable value of two Int fields and a set of Ints marked done; being a data class, it gets
 * structural equality and copy.
 */
package io.evnonix.app.stake

internal data class SprintStrip(val total: Int, val current: Int, val done: Set<Int>)
