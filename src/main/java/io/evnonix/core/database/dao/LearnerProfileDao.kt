/*
 * Room queries for the learner profile table, which the queries read only at the id
 * LearnerProfileEntity.SINGLETON_ID. observe re-emits whenever the table changes, while load reads
 * once. The writes differ on conflict: upsert replaces the whole row, seedIfAbsent keeps an
 * existing one, and update only changes a row that is already there.
 */
package io.evnonix.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import io.evnonix.core.database.entities.LearnerProfileEntity

import kotlinx.coroutines.flow.Flow

/**
 * Access to the singleton [LearnerProfileEntity] row.
 */
@Dao
public interface LearnerProfileDao {
    /** Reactive profile — emits null when no row exists. */
    @Query("SELECT * FROM learner_profile WHERE id = ${LearnerProfileEntity.SINGLETON_ID}")
    public fun observe(): Flow<LearnerProfileEntity?>

    /** One-shot read; null when no row exists. */
    @Query("SELECT * FROM learner_profile WHERE id = ${LearnerProfileEntity.SINGLETON_ID}")
    public suspend fun load(): LearnerProfileEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public suspend fun upsert(entity: LearnerProfileEntity)

    /**
     * Matches by primary key and changes nothing when no row exists, so call seedIfAbsent or
     * upsert first.
     */
    @Update
    public suspend fun update(entity: LearnerProfileEntity)

    /**
     * Inserts [entity] only when no profile row exists yet, leaving any
     * existing row untouched. Returns the new rowId, or `-1L` when the row
     * already existed.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public suspend fun seedIfAbsent(entity: LearnerProfileEntity): Long
}
