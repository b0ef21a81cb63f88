/*
 * Room queries over card_progress, one row per card keyed by cardId: replace-style upsert, single
 * and full reads, ids by status, a live list newest first, and a full wipe.
 */
package io.evnonix.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.evnonix.core.database.entities.CardProgressEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface CardProgressDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: CardProgressEntity)

    @Query("SELECT * FROM card_progress WHERE cardId = :cardId")
    suspend fun get(cardId: String): CardProgressEntity?

    @Query("SELECT * FROM card_progress")
    suspend fun loadAll(): List<CardProgressEntity>

    @Query("SELECT cardId FROM card_progress WHERE status = :status")
    suspend fun loadIdsByStatus(status: String): List<String>

    @Query("SELECT * FROM card_progress ORDER BY updatedAt DESC")
    fun observeAll(): Flow<List<CardProgressEntity>>

    @Query("DELETE FROM card_progress")
    suspend fun clear()
}
