/*
 * Declares the Room queries for mini-game progress; Room generates the implementation, and the id
 * defaults of 1 make single-row use the normal path.
 */
package io.evnonix.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.evnonix.core.database.entities.MiniGameProgressEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MiniGameProgressDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(row: MiniGameProgressEntity)

    @Query("SELECT * FROM minigame_progress WHERE id = :id")
    suspend fun get(id: Int = MiniGameProgressEntity.SINGLETON_ID): MiniGameProgressEntity?

    @Query("SELECT * FROM minigame_progress WHERE id = :id")
    fun observe(id: Int = MiniGameProgressEntity.SINGLETON_ID): Flow<MiniGameProgressEntity?>

    /**
     * Removes every row, not just the row with id 1.
     */
    @Query("DELETE FROM minigame_progress")
    suspend fun clear()
}
