/*
 * Room table with one row per keyword, keyed by the word text, so identical spellings share a row
 * whatever their card or part of speech.
 */
package io.evnonix.core.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Per-keyword mastery state.
 */
@Entity(tableName = "word_progress")
data class WordProgressEntity(
    @PrimaryKey val word: String,
    val translation: String?,
    val pos: String?,
    val status: String,
    val correctCount: Int,
    val wrongCount: Int,
    val firstLearnedAt: Long?,
    val lastSeenAt: Long,
    val avgSolveMs: Long = 0L,
) {
    /**
     * These are the only status strings defined here, and Room stores status as free text.
     */
    companion object {
        const val STATUS_LEARNING = "learning"
        const val STATUS_LEARNED = "learned"
    }
}
