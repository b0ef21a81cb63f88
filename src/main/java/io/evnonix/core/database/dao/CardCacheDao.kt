/*
 * Room queries over cards_cache, the local copy of the card catalogue keyed by card id: full load,
 * the (id, imageVersion) and (id, translationsStamp) projections that incremental sync compares,
 * deletion by id and replace-style writes.
 */
package io.evnonix.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.evnonix.core.database.entities.CardCacheEntity

@Dao
interface CardCacheDao {
    @Query("SELECT * FROM cards_cache")
    suspend fun loadAll(): List<CardCacheEntity>

    @Query("SELECT id, imageVersion FROM cards_cache")
    suspend fun loadVersions(): List<CardVersionRow>

    @Query("SELECT id, translationsStamp FROM cards_cache")
    suspend fun loadTranslationStamps(): List<CardTranslationStampRow>

    @Query("DELETE FROM cards_cache WHERE id IN (:ids)")
    suspend fun deleteByIds(ids: Collection<String>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: CardCacheEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(rows: List<CardCacheEntity>)
}
