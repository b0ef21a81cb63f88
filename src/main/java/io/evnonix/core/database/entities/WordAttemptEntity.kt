/*
 * Room table that logs each keyword test as its own auto-numbered row, indexed on cardId and
 * keyword so attempts can be looked up by card or by word.
 */
package io.evnonix.core.database.entities

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * One mastery observation — a single time the user was tested on a single
 * keyword of a single card. The phase distinguishes intro practice (learning)
 * from guess practice (retrieval).
 */
@Entity(
    tableName = "word_attempts",
    indices = [Index("cardId"), Index("keyword")],
)
data class WordAttemptEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val cardId: String,
    val keyword: String,
    val keywordPos: String?,
    val phase: String,
    val outcome: String,
    val attemptedWord: String?,
    val missesBeforeSolve: Int,
    val timestamp: Long,
    val solveMs: Long = 0L,
    /** CEFR level of the keyword at the time this attempt was recorded. */
    val cefrLevel: String? = null,
) {
    /**
     * Room does not limit phase or outcome to these values, so any string that is passed is stored
     * unchanged.
     */
    companion object {
        const val PHASE_INTRO = "intro"
        const val PHASE_GUESS = "guess"
        const val OUTCOME_CORRECT = "correct"
        const val OUTCOME_WRONG = "wrong"
    }
}
