/*
 * Contract for reading and replacing a stored list of solved words.
 */
package io.evnonix.app.stake

interface WordBox {
    fun load(): List<SolvedWord>
    fun save(words: List<SolvedWord>)
}
