/*
 * Declares the Room queries over the word_attempts table: one insert, read-only counts and
 * aggregates that filter attempts by outcome, CEFR level and phase, and a delete that removes
 * every row.
 */
package io.evnonix.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import io.evnonix.core.database.entities.WordAttemptEntity

@Dao
interface WordAttemptDao {
    /**
     * Returns the row id SQLite assigns to the new row.
     */
    @Insert
    suspend fun insert(row: WordAttemptEntity): Long

    /**
     * Counts the attempts whose outcome equals the argument exactly; an outcome that never occurs
     * gives 0.
     */
    @Query("SELECT COUNT(*) FROM word_attempts WHERE outcome = :outcome")
    suspend fun countByOutcome(outcome: String): Int

    /** Most recent attempts of a specific outcome, descending by timestamp. */
    @Query("SELECT * FROM word_attempts WHERE outcome = :outcome ORDER BY timestamp DESC LIMIT :limit")
    suspend fun recentByOutcome(outcome: String, limit: Int): List<WordAttemptEntity>

    /** Top keywords by occurrence count for a given outcome. */
    @Query("""
        SELECT keyword FROM word_attempts
        WHERE outcome = :outcome
        GROUP BY keyword
        ORDER BY COUNT(*) DESC
        LIMIT :limit
        """)
    /**
     * The relative order of keywords with equal counts is not fixed by the query.
     */
    suspend fun topWordsByOutcome(outcome: String, limit: Int): List<String>

    /** Recent guess-phase outcomes for a specific CEFR level, newest first. */
    @Query("""
        SELECT outcome FROM word_attempts
        WHERE cefrLevel = :level AND phase = 'guess'
        ORDER BY timestamp DESC LIMIT :limit
        """)
    suspend fun recentOutcomesAtLevel(level: String, limit: Int): List<String>

    /** Average solveMs for recent correct guesses at a specific CEFR level. */
    @Query("""
        SELECT AVG(solveMs) FROM (
            SELECT solveMs FROM word_attempts
            WHERE cefrLevel = :level AND phase = 'guess'
                  AND outcome = 'correct' AND solveMs > 0
            ORDER BY timestamp DESC LIMIT :limit
        )
        """)
    /**
     * Returns null when no attempt qualifies, because AVG over an empty set is NULL. The limit
     * selects the newest rows before the average is taken.
     */
    suspend fun recentAvgSolveMsAtLevel(level: String, limit: Int): Double?

    @Query("SELECT timestamp FROM word_attempts ORDER BY timestamp DESC LIMIT :limit")
    suspend fun recentTimestamps(limit: Int): List<Long>

    /**
     * timestamp is divided by 1000 to turn milliseconds into Unix seconds, then grouped by local
     * calendar day; attempts at 23:30 and at 00:30 the next day count as two days.
     */
    @Query("SELECT COUNT(DISTINCT date(timestamp / 1000, 'unixepoch', 'localtime')) FROM word_attempts")
    suspend fun activityDayCount(): Int

    /**
     * Removes every attempt row, with no filter.
     */
    @Query("DELETE FROM word_attempts")
    suspend fun clear()
}
