/*
 * Stores the whole word list as one string under a single key in a private preferences file. save
 * overwrites it, and load parses it back line by line.
 */
package io.evnonix.app.stake

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

/** Word Box kept in SharedPreferences, one `atSec<TAB>word` entry per line. */
class PrefsWordBox @Inject constructor(
    @ApplicationContext context: Context,
) : WordBox {

    private val prefs = context.getSharedPreferences("bivr_lesson", Context.MODE_PRIVATE)

    /**
     * An absent value becomes one empty line with no number, so the result is an empty list.
     */
    override fun load(): List<SolvedWord> =
        prefs.getString(Key, "").orEmpty().lines().mapNotNull { line ->
            val atSec = line.substringBefore('\t').toLongOrNull() ?: return@mapNotNull null
            // A line without a tab becomes its own word, so "42" loads as word "42" at 42.
            SolvedWord(word = line.substringAfter('\t'), atSec = atSec)
        }

    /**
     * Entries keep list order, and apply() writes in the background.
     */
    override fun save(words: List<SolvedWord>) {
        prefs.edit().putString(Key, words.joinToString("\n") { "${it.atSec}\t${it.word}" }).apply()
    }

    private companion object {
        const val Key = "words"
    }
}
