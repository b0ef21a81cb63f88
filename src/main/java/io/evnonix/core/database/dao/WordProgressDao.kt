/*
 * Declares Room's suspend queries on per-word progress rows, keyed by the word: upsert, single
 * lookup, full load, status filters and counts, a since-timestamp count and a full wipe.
 */
package io.evnonix.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.evnonix.core.database.entities.WordProgressEntity

@Dao
interface WordProgressDao {
    /**
     * REPLACE makes an existing word's row be replaced whole, so every column takes the new
     * values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: WordProgressEntity)

    @Query("SELECT * FROM word_progress WHERE word = :word")
    suspend fun get(word: String): WordProgressEntity?

    @Query("SELECT * FROM word_progress")
    suspend fun loadAll(): List<WordProgressEntity>

    @Query("SELECT word FROM word_progress WHERE status = :status")
    suspend fun wordsByStatus(status: String): List<String>

    @Query("SELECT COUNT(*) FROM word_progress WHERE status = :status")
    suspend fun countByStatus(status: String): Int

    /**
     * Rows whose firstLearnedAt is NULL never match, since SQL comparisons with NULL are not true.
     */
    @Query("SELECT COUNT(*) FROM word_progress WHERE firstLearnedAt >= :since")
    suspend fun learnedCountSince(since: Long): Int

    @Query("DELETE FROM word_progress")
    suspend fun clear()
}
